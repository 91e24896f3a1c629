/*
 * Click handler on the main screen that starts EditCardActivity through the application context,
 * with no extras on the intent.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class OpenEditCardClickListener implements View.OnClickListener {

    private MainActivity activity;

    OpenEditCardClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), EditCardActivity.class));
    }

}
