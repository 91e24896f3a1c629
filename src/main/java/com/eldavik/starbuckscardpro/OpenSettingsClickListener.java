/*
 * Click handler that starts SettingsActivity from the main screen with a plain startActivity call,
 * so no result comes back.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {

    private MainActivity activity;

    OpenSettingsClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), SettingsActivity.class));
    }

}
