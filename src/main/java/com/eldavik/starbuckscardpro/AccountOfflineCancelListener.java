/*
 * When the dialog this listener is attached to is cancelled, for example with the back key, it
 * finishes MyAccountActivity.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class AccountOfflineCancelListener implements DialogInterface.OnCancelListener {
	
	private MyAccountActivity activity;
	
	AccountOfflineCancelListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Closes the activity. This listener sets no result.
		activity.finish();
	}
}
