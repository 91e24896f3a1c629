/*
 * Click handler that opens MyAccountActivity for a result.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class OpenMyAccountClickListener implements View.OnClickListener {

    private MainActivity activity;

    OpenMyAccountClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // MainActivity receives the outcome in onActivityResult with request code 2.
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), MyAccountActivity.class), 2);
    }

}
