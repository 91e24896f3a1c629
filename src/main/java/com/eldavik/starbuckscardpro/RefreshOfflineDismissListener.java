/*
 * The OK handler of a dialog raised by BalanceRefreshTask; it keeps that task as dialogHost, and a
 * click on any button just closes the dialog.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class RefreshOfflineDismissListener implements DialogInterface.OnClickListener {

    private BalanceRefreshTask dialogHost;

    RefreshOfflineDismissListener(final BalanceRefreshTask balanceRefreshTask) {
        dialogHost = balanceRefreshTask;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Only closes the dialog; the refresh task is not told anything.
        dialogInterface.dismiss();
    }

}
