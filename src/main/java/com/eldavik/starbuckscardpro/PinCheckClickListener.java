/*
 * Hashes the typed PIN with NetworkUtils.md5Hex and compares the hex text to CheckPinActivity.pin,
 * so only the hash has to be kept. A match returns RESULT_OK and closes the screen; a mismatch
 * shows an error, clears the field and disables OK.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.data.NetworkUtils;

/** OK on the PIN check: the digits are right when their MD5 matches the stored unlock_pin. */
final class PinCheckClickListener implements View.OnClickListener {
	
	private CheckPinActivity activity;
	
	PinCheckClickListener(final CheckPinActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		final EditText pinEdit = (EditText) activity.findViewById(R.id.pin);
		if (NetworkUtils.md5Hex(pinEdit.getText().toString()).equals(activity.pin)) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.error_pin_no_match, Toast.LENGTH_SHORT).show();
			// Clearing the field forces a fresh entry; OK stays disabled until other code enables
			// it again.
			pinEdit.setText(null);
			((Button) activity.findViewById(R.id.ok)).setEnabled(false);
		}
	}
}
