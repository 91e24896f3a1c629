/*
 * Dialog button handler that cancels the dialog, which also fires any cancel listener attached to
 * that dialog.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    MainDialogCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }

}
