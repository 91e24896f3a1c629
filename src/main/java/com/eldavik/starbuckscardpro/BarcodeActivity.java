/*
 * Shows a full-brightness barcode for one card, picked by the "_id" intent extra. When a PIN is
 * stored, onCreate first launches CheckPinActivity with request code 0 and then carries on without
 * waiting for it. It reads the card number from the "cards" table and shows either a cached PNG
 * from the cache directory or the output of a GenerateBarcodeTask. A cancelled PIN result later
 * finishes the activity. On destroy, a running task is cancelled; otherwise the widget service is
 * started for the card, and every lifecycle callback is also forwarded to Kiwi.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.appwidget.StarbucksCardWidgetService;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;

import java.io.File;

public class BarcodeActivity extends Activity {

	/**
	 * Row id taken from the "_id" extra; -1 means the extra was missing, and onCreate then
	 * finishes at once with RESULT_CANCELED.
	 */
	long cardId;
	/**
	 * Set only when no usable cached image exists; onDestroy uses it to decide between cancelling
	 * the task and starting the widget service.
	 */
	private GenerateBarcodeTask loadTask;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; the activity's own handling runs only when
		// Kiwi.onActivityResult returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			onActivityResultBarcodeActivity(requestCode, resultCode, data);
	}

	protected void onActivityResultBarcodeActivity(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: // Check pin
			// CheckPinActivity sets RESULT_CANCELED as its default result, so backing out of the
			// PIN screen or leaving it also closes this barcode screen.
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateBarcodeActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	protected void onCreateBarcodeActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_activity);

		// Ask for the PIN if one is set
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lockEnabled = false;
		// Only the presence of the "unlock_pin" key matters here, not its content.
		if (preference.getString("unlock_pin", null) != null) {
			lockEnabled = true;
		}

		if (lockEnabled) {
			Intent checkPinIntent = new Intent(this, CheckPinActivity.class);
			startActivityForResult(checkPinIntent, 0);
		}

		// Brightness
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// 1f is full brightness for this window only; it takes effect when setAttributes is called
		// below.
		layout.screenBrightness = 1f;

		// Keep the screen on
		layout.flags = layout.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(layout);

		cardId = getIntent().getLongExtra("_id", -1);
		if (cardId == -1) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			// Show readable card number under barcode
			TextView cardNumber = (TextView) findViewById(R.id.card_number);
			SQLiteDatabase db = new CardDatabaseHelper(this).getReadableDatabase();

			Cursor c = db.query("cards", new String[] { "number" }, "_id="
					+ cardId, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				String cardNum = c.getString(c.getColumnIndex("number"));
				// Groups a 16-digit number in fours, e.g. "1234567890123456" becomes "1234 5678
				// 9012 3456"; any digits past the sixteenth are not shown.
				cardNumber.setText(cardNum.substring(0, 4) + " " + cardNum.subSequence(4, 8) + " " + cardNum.subSequence(8, 12)
						+ " " + cardNum.subSequence(12, 16));
			}

			if (c != null)
				c.close();
			db.close();

			ImageView barcodeView = (ImageView) findViewById(R.id.barcode);

			// Check if the barcode image has been cached
			File image = new File(getCacheDir(), Long.toString(cardId) + ".png");
			// A zero-length file counts as no cache, so the barcode is generated again.
			if (image.exists() && image.length() > 0) {
				barcodeView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
			} else {
				loadTask = (GenerateBarcodeTask) new GenerateBarcodeTask(this, this).execute(new Long[] { cardId });
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}

	@Override
	public void onDestroy() {
		onDestroyBarcodeActivity();
		Kiwi.onDestroy(this);
	}

	protected void onDestroyBarcodeActivity() {

		// instanceof is false when loadTask is null, which is when the cached image was shown or
		// the activity finished before loading anything.
		if (loadTask instanceof GenerateBarcodeTask)
			loadTask.cancel(true);
		else {
			Intent dbupdate = new Intent(getApplicationContext(), StarbucksCardWidgetService.class);
			dbupdate.putExtra("_id", cardId);
			startService(dbupdate);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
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
}
