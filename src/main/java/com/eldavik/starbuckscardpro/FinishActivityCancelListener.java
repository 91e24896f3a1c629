/*
 * Finishes the transactions screen without setting a result, so the caller gets the last result
 * set, RESULT_CANCELED if none was.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** Backing out of the card-not-found dialog of the transactions screen closes that screen too. */
final class FinishActivityCancelListener implements DialogInterface.OnCancelListener {
	
	private TransactionsActivity activity;
	
	FinishActivityCancelListener(final TransactionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
