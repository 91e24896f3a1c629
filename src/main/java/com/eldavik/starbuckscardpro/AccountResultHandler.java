/*
 * A Handler bound to the looper of the thread that constructs it, so the database writes and
 * dialog calls here run there and not on the sign-in thread.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.data.AesCipher;

/**
 * Receives AccountAuthenticationThread's result: an account is stored as the one rewards row, with
 * its password encrypted; message 0 tells the user and shows the login dialog again.
 */
final class AccountResultHandler extends Handler {
	
	private MyAccountActivity activity;
	
	AccountResultHandler(final MyAccountActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		// A result that arrives after the screen started finishing is dropped, so no dialog is
		// shown on a closing activity.
		if (activity.isFinishing()) return;
		
		// progressDialog may be null when no progress was shown; it is closed for both outcomes.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		
		if (msg.obj instanceof ContentValues) {
			final ContentValues account = (ContentValues) msg.obj;
			try {
				// The same key that onPrepareDialog decrypts with.
				account.put("password", AesCipher.encrypt("YOUR_SECRET_KEY", account.getAsString("password")));
				// Encryption runs first, so if it throws, the old row is untouched; deleting
				// before inserting keeps at most one rewards row.
				activity.database.delete("rewards", null, null);
				activity.database.insert("rewards", null, account);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				return;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached for message 0, which carries no obj, and for an account whose saving threw.
		Toast.makeText(activity, "Sign-in failed. Check your username and password.", Toast.LENGTH_LONG).show();
		activity.showDialog(0);
	}
}
