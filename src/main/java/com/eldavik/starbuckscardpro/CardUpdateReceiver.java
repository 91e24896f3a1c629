/*
 * Calls refreshViews on the card detail screen for every broadcast it receives, whatever the
 * intent's action or extras; which actions reach it depends on how it is registered.
 */
package com.eldavik.starbuckscardpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Redraws the card detail screen when balances were updated elsewhere. */
final class CardUpdateReceiver extends BroadcastReceiver {
	
	private CardDetailActivity activity;
	
	CardUpdateReceiver(final CardDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.refreshViews();
	}
}
