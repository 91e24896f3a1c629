/*
 * Shows one add-or-edit dialog for a card as soon as the activity is created, over a writable
 * database that is opened in onCreate and closed in onDestroy. The card id comes from the
 * launching intent: a positive id means edit, and 0 means add. onPrepareDialog fills the fields
 * from the stored row before each showing. downloadCardData either shows an offline notice, or
 * shows a progress dialog and starts a background thread with the dialog. Each lifecycle override
 * runs the activity's own step, then forwards the same event to Kiwi.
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
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

public class EditCardActivity extends Activity {
	
	/**
	 * Read from the launching intent's _ID extra and defaults to 0, which the dialog code treats
	 * as adding a new card.
	 */
	long cardId;
	/**
	 * Set by downloadCardData while the background thread runs.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * onPrepareDialog reads card rows from this, so it must be open before dialog 0 is shown.
	 */
	SQLiteDatabase database = null;
	
	/**
	 * Built during construction on the main thread, so it is bound to that thread's looper.
	 */
	final Handler handler = new EditCardSaveHandler(this);
	/**
	 * These listeners are created once and reused every time dialog 0 is built.
	 */
	private final DialogInterface.OnClickListener positiveButtonListener = new EditCardNoOpListener(this);
	private final DialogInterface.OnClickListener negativeButtonListener = new EditCardDialogCancelListener(this);
	private final DialogInterface.OnCancelListener cancelListener = new EditCardCancelListener(this);
	private final DialogInterface.OnDismissListener dismissListener = new EditCardDismissListener(this);
	
	/** Shows an offline notice, or downloads the card data in the background. */
	static void downloadCardData(EditCardActivity activity, AlertDialog dialog) {
		// Connectivity is checked first, so no progress dialog or thread starts when offline; the
		// notice's OK button and its cancel go to separate listeners.
		if (! NetworkUtils.isNetworkAvailable(activity)) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.error_offline_title)
				.setMessage(R.string.error_offline_card_details)
				.setNegativeButton(android.R.string.ok, new EditCardHandlerListener(activity))
				.setOnCancelListener(new EditCardFinishListener(activity))
				.show();
		} else {
			// ProgressDialog.show builds and displays the dialog in one call; it is kept in the
			// activity's field so it outlives this call.
			activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait),
				activity.getString(R.string.downloading_card_data));
			new BalanceCheckThread(activity, dialog).start();
		}
	}
	
	/**
	 * Builds only dialog 0; any other id yields null.
	 */
	protected Dialog onCreateDialogEditCardActivity(int id) {
		LayoutInflater factory = LayoutInflater.from(this);
		switch (id) {
		case 0:
			final View addEditView = factory.inflate(R.layout.edit_card_dialog, null);
			final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle((cardId > 0) ? R.string.menu_edit : R.string.menu_add)
				.setView(addEditView)
				.setPositiveButton(android.R.string.ok, positiveButtonListener)
				.setNegativeButton(android.R.string.cancel, negativeButtonListener)
				.setCancelable(true)
				.create();
			// Because setCancelable is true, the back key cancels the dialog, and cancel and
			// dismiss each reach their own listener.
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnCancelListener(cancelListener);
			
			return dialog;
		}
		
		return null;
	}
	
	/** {@inheritDoc} */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// Only an existing card is loaded; for a new card the fields are left as they are.
			if (cardId > 0) {
				final EditText cardNumberText = (EditText) dialog.findViewById(R.id.card_number),
					securityCodeText = (EditText) dialog.findViewById(R.id.security_code),
					nameText = (EditText) dialog.findViewById(R.id.card_name);
				// When editing, number and security code are hidden, so only the name can be
				// changed, though all three are still filled from the row.
				cardNumberText.setVisibility(View.GONE);
				securityCodeText.setVisibility(View.GONE);
				
				final Cursor cursor = database.rawQuery("SELECT * FROM cards WHERE (_id=" + cardId + ")", null);
				if ((cursor != null) && cursor.moveToFirst()) {
					cardNumberText.setText(cursor.getString(cursor.getColumnIndex("number")));
					securityCodeText.setText(cursor.getString(cursor.getColumnIndex("security_code")));
					nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
				}
				// The close sits in a try, so a null cursor cannot throw out of onPrepareDialog.
				try {
					cursor.close();
				} catch (Exception e) {}
			}
			
			break;
			
		default:
			super.onPrepareDialog(id, dialog);
		}
	}
	
	/**
	 * Calls super.onDestroy before closing the database, and ignores any exception from the close.
	 */
	protected void onDestroyEditCardActivity() {
		super.onDestroy();
		
		try {
			database.close();
		} catch (Exception e) {}
	}
	
	protected void onCreateEditCardActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller sees RESULT_CANCELED unless a later step replaces it.
		setResult(RESULT_CANCELED);
		
		final CardDatabaseHelper helper = new CardDatabaseHelper(this);
		
		database = helper.getWritableDatabase();
		cardId = getIntent().getLongExtra(BaseColumns._ID, 0);
		
		final Cursor cards = database.query("cards", new String[] { BaseColumns._ID }, null, null, null, null, null);
		try {
			cards.getCount();
		} finally {
			if (cards != null) {
				cards.close();
			}
		}
		
		// Shown last, after the database and cardId are set, because onPrepareDialog reads both.
		showDialog(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; normal handling runs only when it returns false.
		if (! Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; otherwise the activity builds its own.
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : onCreateDialogEditCardActivity(id);
	}
	
	@Override
	public void onDestroy() {
		onDestroyEditCardActivity();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateEditCardActivity(savedInstanceState);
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
