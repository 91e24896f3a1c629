package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Runs on every dismissal of the card dialog. It renames an existing card, or validates a new one
 * before verification.
 */
final class EditCardDismissListener implements android.content.DialogInterface.OnDismissListener {
	
	private EditCardActivity activity;

	EditCardDismissListener(final EditCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// A dismissal while the activity is closing, or is destroyed for a rotation, must neither
		// save nor reopen the dialog.
		if (activity.isFinishing() || activity.getChangingConfigurations() != 0) return;
		
		final AlertDialog dlg = (AlertDialog) dialog;
		final EditText name = (EditText) dlg.findViewById(R.id.card_name);
		final EditText number = (EditText) dlg.findViewById(R.id.card_number);
		final EditText code = (EditText) dlg.findViewById(R.id.security_code);
		
		final String enteredName = name.getText().toString().trim();
		final String enteredNumber = number.getText().toString().trim();
		final String enteredCode = code.getText().toString().trim();
		
		// A cardId above zero marks an existing card.
		if (activity.cardId > 0) {
			// Existing card: only the name is updated
			final ContentValues values = new ContentValues(1);
			
			if (enteredName.length() <= 0) {
				// An empty name falls back to the default title built from the last four digits.
				// enteredNumber needs at least four characters.
				values.put("name", activity.getString(R.string.default_card_title, enteredNumber.substring(enteredNumber.length() - 4)));
			} else {
				values.put("name", enteredName);
			}
			
			activity.database.update("cards", values, "_id=?", new String[] { Long.toString(activity.cardId) });
			activity.finish();
		} else {
			// This is a new card, so validate the input before verifying it
			String errorMsg = null;
			
			// Use fail-fast validation of the input entry
			
			if (enteredNumber.length() != 16) {
				// The number must be exactly 16 characters and the security code exactly 8. Only
				// the first failing check is reported.
				errorMsg = activity.getString(R.string.error_invalid_number);
			} else {
				if (enteredCode.length() != 8) {
					errorMsg = activity.getString(R.string.error_invalid_pin);
				}
			}
			
			if (errorMsg != null) {
				// Showing the same dialog again keeps what was typed, so the user can correct it.
				dlg.show();
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				// downloadCardData receives the dialog itself so it can read the entered fields.
				EditCardActivity.downloadCardData(activity, dlg);
			}
		}
	}
}
