/*
 * The OK handler of MarketPreferenceClickListener's no-app-store dialog; it keeps that listener as
 * dialogHost and acts only on the dialog it was clicked in.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class NoMarketDismissListener implements DialogInterface.OnClickListener {

    private MarketPreferenceClickListener dialogHost;

    NoMarketDismissListener(final MarketPreferenceClickListener marketPreferenceClickListener) {
        dialogHost = marketPreferenceClickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Closes the dialog and does nothing else, whichever button was pressed.
        dialogInterface.dismiss();
    }

}
