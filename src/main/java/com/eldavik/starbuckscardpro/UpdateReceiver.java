/*
 * Calls refreshCardView on the transactions screen for every broadcast it receives, ignoring the
 * intent; which actions reach it depends on where it is registered.
 */
package com.eldavik.starbuckscardpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Redraws the card on the transactions screen when balances were updated elsewhere. */
final class UpdateReceiver extends BroadcastReceiver {
	
	private TransactionsActivity activity;
	
	UpdateReceiver(final TransactionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.refreshCardView();
	}
}
