/*
 * setResult comes before finish because the result is handed over as the activity finishes;
 * RESULT_CANCELED tells the caller that no account was stored.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.DialogInterface;

/** A cancelled login dialog closes the account screen with RESULT_CANCELED. */
final class FinishOnCancelDialogListener implements DialogInterface.OnCancelListener {
	
	private MyAccountActivity activity;
	
	FinishOnCancelDialogListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
