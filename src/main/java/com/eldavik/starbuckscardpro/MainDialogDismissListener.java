/*
 * Dialog button handler that dismisses the dialog without a cancellation, so only dismiss
 * listeners run.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class MainDialogDismissListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    MainDialogDismissListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }

}
