/*
 * The OK handler of ReloadTask's reload-failed dialog, shown for a non-zero status other than 402
 * that did not bring a 200 with a reference; the reload screen stays as it was.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class ReloadRefusedDismissListener implements DialogInterface.OnClickListener {

    private ReloadTask dialogHost;

    ReloadRefusedDismissListener(final ReloadTask reloadTask) {
        dialogHost = reloadTask;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // This button only closes the dialog and takes no other action.
        dialogInterface.dismiss();
    }

}
