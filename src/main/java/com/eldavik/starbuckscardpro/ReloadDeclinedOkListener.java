/*
 * The OK handler of the declined-reload dialog built in ReloadTask.onPostExecute; the reload
 * screen stays open afterwards, so the user can change the payment card and try again.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class ReloadDeclinedOkListener implements DialogInterface.OnClickListener {

    private ReloadTask dialogHost;

    ReloadDeclinedOkListener(final ReloadTask reloadTask) {
        dialogHost = reloadTask;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The OK button only closes the dialog, just like the dismiss button.
        dialogInterface.dismiss();
    }

}
