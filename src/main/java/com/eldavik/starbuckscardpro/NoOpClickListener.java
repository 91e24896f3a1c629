/*
 * The click itself does nothing; the AlertDialog dismisses itself afterwards, and that dismissal
 * runs LoginDialogDismissListener, which checks the fields and signs in.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** OK on the login dialog; LoginDialogDismissListener does the work once the dialog closes. */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	
	private MyAccountActivity activity;
	
	NoOpClickListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Do nothing
	}
}
