/*
 * Shows a rewards-account login dialog as soon as the activity is created, over a writable
 * database that is opened in onCreate and closed in onDestroy. Building the dialog checks for a
 * stored rewards row to decide whether a logout button appears. Preparing it fills the username
 * and the decrypted password from that row. authenticateAccount either shows an offline notice, or
 * shows a progress dialog and starts a background thread with the dialog. Each lifecycle override
 * runs this activity's step, then forwards the event to Kiwi.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.AesCipher;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

public class MyAccountActivity extends Activity {
	
	/**
	 * Set by authenticateAccount while the background thread runs.
	 */
	ProgressDialog progressDialog;
	/**
	 * Both dialog callbacks query this, so it must be open before dialog 0 is shown.
	 */
	SQLiteDatabase database = null;
	
	/**
	 * Created once and reused for each build of dialog 0; the logout listener is attached only
	 * when a rewards row exists.
	 */
	private final DialogInterface.OnClickListener positiveListener = new NoOpClickListener(this);
	private final DialogInterface.OnClickListener logoutListener = new ClearRewardsClickListener(this);
	private final DialogInterface.OnClickListener negativeListener = new CancelDialogClickListener(this);
	private final DialogInterface.OnCancelListener cancelListener = new FinishOnCancelDialogListener(this);
	private final DialogInterface.OnDismissListener dismissListener = new LoginDialogDismissListener(this);
	
	/**
	 * Built during construction on the main thread, so it is bound to that thread's looper.
	 */
	final Handler handler = new AccountResultHandler(this);
	
	/** Shows an offline notice, or authenticates the account in the background. */
	static void authenticateAccount(MyAccountActivity activity, AlertDialog dialog) {
		// Connectivity is checked before any progress dialog or thread starts; the notice reuses
		// the card-details offline message.
		if (! NetworkUtils.isNetworkAvailable(activity)) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.error_offline_title)
				.setMessage(R.string.error_offline_card_details)
				.setNegativeButton(android.R.string.ok, new AccountOfflineOkListener(activity))
				.setOnCancelListener(new AccountOfflineCancelListener(activity))
				.show();
		} else {
			// ProgressDialog.show builds and displays the dialog in one call, and the result is
			// kept in the activity's field.
			activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait),
				activity.getString(R.string.authenticating_account));
			new AccountAuthenticationThread(activity, dialog).start();
		}
	}
	
	protected Dialog onCreateDialogMyAccountActivity(int id) {
		final LayoutInflater factory = LayoutInflater.from(this);
		Dialog dialog = null;
		
		// Queried before the switch so the close after it runs for every id; any id other than 0
		// returns null.
		final Cursor rewards = database.query("rewards", new String[] { "username" }, null, null, null, null, null);
		
		switch (id) {
		case 0:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.preferences_account_title);
			builder.setView(factory.inflate(R.layout.my_account_dialog, null));
			builder.setPositiveButton(android.R.string.ok, positiveListener);
			builder.setNegativeButton(android.R.string.cancel, negativeListener);
			
			// With a stored row the dialog gets three buttons; with none, only OK and cancel.
			if ((rewards != null) && rewards.moveToFirst()) {
				builder.setNeutralButton(R.string.logout, logoutListener);
			}
			
			dialog = builder.create();
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnCancelListener(cancelListener);
			
			break;
		}
		
		// The close sits in a try, so a null cursor cannot throw out of this method.
		try {
			rewards.close();
		} catch (Exception e) {}
		
		return dialog;
	}
	
	/** {@inheritDoc} */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// Read again on each showing, so the fields match the current row rather than the row
			// seen when the dialog was built.
			final Cursor rewards = database.query(
				"rewards", new String[] { "username", "password" }, null, null, null, null, null
			);
			
			if ((rewards != null) && rewards.moveToFirst()) {
				final EditText usernameText = (EditText) dialog.findViewById(R.id.username);
				usernameText.setText(rewards.getString(rewards.getColumnIndex("username")));
				
				final EditText passwordText = (EditText) dialog.findViewById(R.id.password);
				// If decryption throws, the password field is left unchanged and the dialog still
				// shows.
				try {
					passwordText.setText(AesCipher.decrypt("YOUR_SECRET_KEY", rewards.getString(rewards.getColumnIndex("password"))));
				} catch (Exception e) {}
			}
			
			try {
				rewards.close();
			} catch (Exception e) {}
			
			break;
			
		default:
			super.onPrepareDialog(id, dialog);
		}
	}
	
	/**
	 * Calls super.onDestroy before closing the database, and ignores any exception from the close.
	 */
	protected void onDestroyMyAccountActivity() {
		super.onDestroy();
		
		try {
			database.close();
		} catch (Exception e) {}
	}
	
	protected void onCreateMyAccountActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller sees RESULT_CANCELED unless a later step replaces it.
		setResult(RESULT_CANCELED);
		
		final CardDatabaseHelper helper = new CardDatabaseHelper(this);
		
		database = helper.getWritableDatabase();
		
		// Shown after the database is opened, because both dialog callbacks query it.
		showDialog(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass handles it only when Kiwi returns false.
		if (! Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : onCreateDialogMyAccountActivity(id);
	}
	
	@Override
	public void onDestroy() {
		onDestroyMyAccountActivity();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMyAccountActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
}
