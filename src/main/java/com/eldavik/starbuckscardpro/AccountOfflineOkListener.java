/*
 * Turns OK on a dialog into empty message 0 on the account screen's handler, which
 * AccountResultHandler answers with a toast and the login dialog.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class AccountOfflineOkListener implements DialogInterface.OnClickListener {
	
	private MyAccountActivity activity;
	
	AccountOfflineOkListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The same message as a failed sign-in, so the login dialog comes back.
		activity.handler.sendEmptyMessage(0);
	}
}
