/*
 * Cancel button handler for the PIN check screen: it reports RESULT_CANCELED to the caller and
 * closes CheckPinActivity.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;

final class CancelPinClickListener implements View.OnClickListener {

    private CheckPinActivity activity;

    CancelPinClickListener(final CheckPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The result is set before finish() so it reaches the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

}
