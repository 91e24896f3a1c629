/*
 * An AlertDialog button closes its dialog after the click, so only the screen needs finishing
 * here; no result is set.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** OK on the card-not-found dialog of the transactions screen closes that screen. */
final class FinishActivityClickListener implements DialogInterface.OnClickListener {
	
	private TransactionsActivity activity;
	
	FinishActivityClickListener(final TransactionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
