/*
 * Checks the login on dismissal rather than on the OK button, since an AlertDialog closes itself
 * after any button click; NoOpClickListener leaves OK empty, so this listener decides what
 * follows. Empty fields reopen the dialog, and filled ones go to authenticateAccount.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/** Runs on every dismissal of the login dialog: checks the input, then signs in. */
final class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
	
	private MyAccountActivity activity;
	
	LoginDialogDismissListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Cancel and Logout close the screen first; nothing is checked then.
		if (activity.isFinishing()) return;
		
		final AlertDialog dlg = (AlertDialog) dialog;
		final String username = ((EditText) dlg.findViewById(R.id.username)).getText().toString().trim();
		final String password = ((EditText) dlg.findViewById(R.id.password)).getText().toString();
		
		// The username was trimmed, so one made only of spaces counts as empty; a password of
		// spaces does not.
		if (username.length() <= 0 || password.length() <= 0) {
			// Showing the same dialog again keeps what was typed.
			dlg.show();
			Toast.makeText(activity, "Enter your username and password.", Toast.LENGTH_SHORT).show();
		} else {
			MyAccountActivity.authenticateAccount(activity, dlg);
		}
	}
}
