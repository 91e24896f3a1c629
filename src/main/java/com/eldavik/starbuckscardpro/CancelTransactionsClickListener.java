/*
 * Sets RESULT_CANCELED before finishing, so the caller's onActivityResult learns that the
 * transactions screen closed without a change.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;

/** The app icon of the transactions screen: leaves it, reporting nothing changed. */
final class CancelTransactionsClickListener implements View.OnClickListener {
	
	private TransactionsActivity activity;
	
	CancelTransactionsClickListener(final TransactionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
