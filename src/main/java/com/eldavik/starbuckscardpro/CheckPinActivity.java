/*
 * Shows a numeric keypad that asks for the PIN stored under "unlock_pin" and reports the outcome
 * to its caller as the activity result. The result starts as RESULT_CANCELED, and the stored PIN
 * is kept in a field on the activity. The digit, clear, delete, cancel and OK buttons are wired to
 * listener objects that are each built with this activity. Leaving the screen finishes it, so a
 * paused prompt never comes back.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.android.Kiwi;

public class CheckPinActivity extends Activity {

	/**
	 * Null when no PIN is stored; read once in onCreate.
	 */
	String pin = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateCheckPinActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	protected void onCreateCheckPinActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the XML layout
		setContentView(R.layout.pin_activity);

		// The default result is just cancelled
		setResult(RESULT_CANCELED);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		pin = preference.getString("unlock_pin", null);

		// Wire in the on click listeners
		((TextView) findViewById(R.id.text1)).setText(R.string.pin_entry);
		((Button) findViewById(R.id.clear)).setOnClickListener(clearListener);
		((Button) findViewById(R.id.del)).setOnClickListener(deleteListener);
		((Button) findViewById(R.id.cancel)).setOnClickListener(cancelListener);
		((Button) findViewById(R.id.ok)).setOnClickListener(okListener);

		// Button digit listeners

		Button[] buttons = { (Button) findViewById(R.id.button1), (Button) findViewById(R.id.button2),
				(Button) findViewById(R.id.button3), (Button) findViewById(R.id.button4), (Button) findViewById(R.id.button5),
				(Button) findViewById(R.id.button6), (Button) findViewById(R.id.button7), (Button) findViewById(R.id.button8),
				(Button) findViewById(R.id.button9), (Button) findViewById(R.id.button0) };

		// All ten digit buttons share one listener instance.
		for (Button button : buttons)
			button.setOnClickListener(digitListener);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseCheckPinActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseCheckPinActivity() {
		super.onPause();
		// Finishing on pause means that switching away ends the prompt with its current result
		// instead of leaving it waiting in the background.
		if (!isFinishing()) {
			finish();
		}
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

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}

	/**
	 * Field initializers run during construction, before onCreate, so these listeners already
	 * exist when the buttons are wired.
	 */
	private View.OnClickListener cancelListener = new CancelPinClickListener(this);
	private View.OnClickListener clearListener = new PinClearClickListener(this);
	private View.OnClickListener deleteListener = new PinBackspaceClickListener(this);
	private View.OnClickListener digitListener = new PinDigitListener(this);
	private View.OnClickListener okListener = new PinCheckClickListener(this);
}
