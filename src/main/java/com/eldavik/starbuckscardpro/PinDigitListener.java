/*
 * Keypad listener that appends the tapped button's label to the PIN field until it holds four
 * characters. It enables the OK button once the fourth character is reached.
 */
package com.eldavik.starbuckscardpro;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class PinDigitListener implements View.OnClickListener {
	
	private CheckPinActivity activity;
	
	PinDigitListener(final CheckPinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Button button = (Button) v;
		
		final Button ok = (Button) activity.findViewById(R.id.ok);
		
		final EditText pin = (EditText) activity.findViewById(R.id.pin);
		final String pinText = pin.getText().toString();
		final int length = pinText.length();
		
		// Append the pressed digit while the PIN is shorter than four digits
		if ((length + 1) <= 4) {
			pin.setText(pinText + button.getText());
		}
		
		// With three characters typed, a tap adds the fourth and enables OK. Taps after that add
		// nothing but keep OK enabled.
		if ((length + 1) >= 4) {
			ok.setEnabled(true);
		}
	}
}
