/*
 * Lets the user choose a PIN on a keypad screen. If a PIN is already stored under unlock_pin in
 * the default preferences, creation first starts CheckPinActivity for result, and this screen
 * finishes if that check is cancelled. The ten digit keys share one listener, while clear, delete,
 * cancel and OK each have their own, all built with this activity. The result starts as
 * RESULT_CANCELED, and each lifecycle override forwards the event to Kiwi after the activity's own
 * step.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.android.Kiwi;

public class PinActivity extends Activity {
	
	/**
	 * Starts as null.
	 */
	String pin = null;
	
	private View.OnClickListener clearListener = new PinClearClickListener(this);
	private View.OnClickListener deleteListener = new PinBackspaceClickListener(this);
	private View.OnClickListener digitListener = new PinDigitClickListener(this);
	private View.OnClickListener cancelListener = new PinCancelClickListener(this);
	private View.OnClickListener okListener = new PinConfirmClickListener(this);
	
	/**
	 * Request 0 is the existing-PIN check. A cancelled check finishes this screen. Any other
	 * result calls onResume directly, which also repeats Kiwi.onResume.
	 */
	protected void onActivityResultPinActivity(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				onResume();
			}
			
			break;
		}
	}
	
	protected void onCreatePinActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.pin_activity);
		// Backing out before a later step sets the result reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		
		// The check launches before the keypad is wired, and the setup below still runs underneath
		// while the check is open.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("unlock_pin", null) != null) {
			startActivityForResult(new Intent(this, CheckPinActivity.class), 0);
		}
		
		((TextView) findViewById(R.id.text1)).setText(R.string.pin_choose);
		
		((Button) findViewById(R.id.clear)).setOnClickListener(clearListener);
		((Button) findViewById(R.id.del)).setOnClickListener(deleteListener);
		((Button) findViewById(R.id.cancel)).setOnClickListener(cancelListener);
		((Button) findViewById(R.id.ok)).setOnClickListener(okListener);
		
		// Holds button1 to button9, then button0.
		final Button buttons[] = new Button[] {
			(Button) findViewById(R.id.button1), (Button) findViewById(R.id.button2),
			(Button) findViewById(R.id.button3), (Button) findViewById(R.id.button4),
			(Button) findViewById(R.id.button5), (Button) findViewById(R.id.button6),
			(Button) findViewById(R.id.button7), (Button) findViewById(R.id.button8),
			(Button) findViewById(R.id.button9), (Button) findViewById(R.id.button0)
		};
		// All ten keys share one listener instance.
		for (final Button button : buttons) {
			button.setOnClickListener(digitListener);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the PIN check handling runs only when Kiwi returns false.
		if (! Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultPinActivity(requestCode, resultCode, data);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreatePinActivity(savedInstanceState);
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
