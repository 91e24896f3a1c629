/*
 * Uses cancel, not dismiss, so the login dialog's cancel listener runs and finishes the screen,
 * after which the dismiss listener skips its checks.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** Cancel on the login dialog; cancelling also runs the dialog's OnCancelListener. */
final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	
	private MyAccountActivity activity;
	
	CancelDialogClickListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
