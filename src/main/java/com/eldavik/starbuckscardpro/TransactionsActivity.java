/*
 * Shows one card's details in a list activity and keeps them current. onCreate applies the chosen
 * theme before loading the layout, reads the card id from the intent, and opens the database. It
 * checks that the card row exists before it starts a RefreshBalanceTask. Each onResume redraws the
 * name, image, balance, update time and masked number from the cards row, then listens for the
 * widget update broadcast until onPause. Each overridden lifecycle callback runs the activity's
 * own handling and also calls Kiwi. onDestroy cancels the running task and closes the database.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;

import java.io.File;
import java.text.DecimalFormat;

import junit.framework.Assert;

public class TransactionsActivity extends ListActivity {
	
	/**
	 * Row id of the card shown, taken from the intent extra; a value of -1 means no id was passed.
	 */
	Long cardId;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	SQLiteDatabase database;
	/**
	 * Reference to the most recently started RefreshBalanceTask, which onDestroy cancels.
	 */
	RefreshBalanceTask balanceTask;
	
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
	 * activity is resumed.
	 */
	private BroadcastReceiver updateReceiver = new UpdateReceiver(this);

	/**
	 * Reads the name, balance, last update and number for cardId, closes the cursor, then fills
	 * the views. If the query or any read fails, the method returns and leaves the views as they
	 * are. One such case is when no row matches, so moveToFirst leaves the cursor without a
	 * current row.
	 */
	final void refreshCardView() {
		Cursor cursor = null;
		
		float balance;
		String lastUpdate;
		String cardName;
		String cardNumber;
		
		try {
			final String[] columns = new String[] { "name", "balance", "last_update", "number" };
			final String[] selectionArgs = new String[] { Long.toString(cardId) };
		
			cursor = database.query("cards", columns, "_id=?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			
			balance = cursor.getFloat(cursor.getColumnIndex("balance"));
			lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
			cardName = cursor.getString(cursor.getColumnIndex("name"));
			cardNumber = cursor.getString(cursor.getColumnIndex("number"));
		} catch (final Exception e) {
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// A null or empty name leaves the title that is already shown.
		if ((cardName != null) && (!cardName.equals(""))) {
			((TextView) findViewById(R.id.ab_title)).setText(cardName);
		}
		
		final ImageView image = (ImageView) findViewById(R.id.image);
		final File path = getDir("cards", Context.MODE_PRIVATE);
		final File file = new File(path, Long.toString(cardId) + ".png");
		
		// Use the saved card image if there is one, else the default card
		if ((!file.exists()) || (file.length() <= 0)) {
			// A missing file and a zero-length file both fall back to the bundled card image.
			image.setImageResource(R.drawable.starbucks_card);
		} else {
			try {
				image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			} catch (final Exception e) {
				image.setImageResource(R.drawable.starbucks_card);
			}
		}
		
		((TextView) findViewById(R.id.txt_balance)).setText("Balance: " + new DecimalFormat("$0.00").format(balance));
		((TextView) findViewById(R.id.txt_updated)).setText("as of " + lastUpdate);
		((TextView) findViewById(R.id.txt_card_number)).setText("•••• •••• •••• "
			+ cardNumber.substring(cardNumber.length() - 4));
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi sees each result first; when it returns true, the activity's own handling is
		// skipped.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		onActivityResultTransactionsActivity(requestCode, resultCode, data);
	}

	/**
	 * Request 1 starts a balance refresh only on RESULT_OK, request 2 starts one whatever the
	 * result, and any other request code does nothing here.
	 */
	protected void onActivityResultTransactionsActivity(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
			case 1:
				if (resultCode == RESULT_OK) {
					balanceTask = (RefreshBalanceTask) new RefreshBalanceTask(this, getApplicationContext()).execute();
				}
				break;
			
			case 2:
				balanceTask = (RefreshBalanceTask) new RefreshBalanceTask(this, getApplicationContext()).execute();
				break;
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		onCreateTransactionsActivity(savedInstanceState);
		// The activity's own setup runs fully before Kiwi.onCreate, including its early returns
		// for a missing id or a missing card.
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(final int dialogId) {
		// Kiwi gets the first chance to build the dialog, and a null from it falls through to the
		// default.
		final Dialog dlg = Kiwi.onCreateDialog(this, dialogId);
		if (dlg != null) return dlg;
		return super.onCreateDialog(dialogId);
	}

	protected void onCreateTransactionsActivity(Bundle savedInstanceState) {
		/* First create the preferences so we can get the theme, but make sure we
		 * don't just overwrite the custom preferences the user has already set up.
		 */
		
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing theme preference uses the default string resource, and any value other than
		// "Theme.Black" gives the light theme.
		final String theme = prefs.getString("theme", getString(R.string.preferences_theme_default));
		
		// Set up the theming before we load the layout so all the widgets are the right color
		if (theme.equals("Theme.Black")) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transactions_activity);
		// The result starts as RESULT_CANCELED, so the caller sees a cancel unless a result is set
		// later.
		setResult(RESULT_CANCELED);
		
		// If we don't have a card to display, bail out
		cardId = getIntent().getLongExtra(BaseColumns._ID, -1);
		// getLongExtra returns -1 when the extra is absent. The activity then finishes with
		// database still null, and the catch in onDestroyTransactionsActivity absorbs the failed
		// close.
		if (cardId == -1) {
			finish();
			return;
		}
		
		((TextView) findViewById(R.id.ab_title)).setText(getTitle());
		((ImageView) findViewById(R.id.ab_app_icon)).setOnClickListener(new CancelTransactionsClickListener(this));
		
		// Initialise the database
		database = new CardDatabaseHelper(this).getWritableDatabase();
		Cursor card = null;
		
		// No matching row makes assertTrue throw an Error rather than an Exception, which is why
		// the catch takes Throwable; a failed query lands there too.
		try {
			final String[] columns = new String[] { BaseColumns._ID };
			final String[] selectionArgs = new String[] { Long.toString(cardId) };
		
			card = database.query("cards", columns, BaseColumns._ID + "=?", selectionArgs, null, null, null);
			
			// Try find the Starbucks card on the database
			Assert.assertTrue(card.moveToFirst());
		} catch (final Throwable t) {
			// The card couldn't be found: tell the user and stop here
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error)
				.setMessage(R.string.error_card_not_found)
				.setPositiveButton(android.R.string.ok, new FinishActivityClickListener(this))
				.setOnCancelListener(new FinishActivityCancelListener(this))
				.show();
			// The activity stays open behind the dialog until the dialog's OK or cancel listener
			// finishes it, and no balance task is started.
			setResult(RESULT_CANCELED);
			return;
		} finally {
			if (card != null) {
				card.close();
			}
		}
		
		// Reached only once the card row is known to exist.
		balanceTask = (RefreshBalanceTask) new RefreshBalanceTask(this, this).execute();
	}
	
	@Override
	public void onDestroy() {
		onDestroyTransactionsActivity();
		Kiwi.onDestroy(this);
	}

	/**
	 * super.onDestroy runs first. cancel(true) allows the task's thread to be interrupted.
	 * Exceptions are printed and ignored.
	 */
	protected void onDestroyTransactionsActivity() {
		super.onDestroy();

		try {
			// instanceof is false for null, so the cancel is skipped when no task was ever
			// started.
			if (balanceTask instanceof RefreshBalanceTask) {
				balanceTask.cancel(true);
				balanceTask = null;
			}
			
			database.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		onPauseTransactionsActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseTransactionsActivity() {
		super.onPause();
		((ImageView) findViewById(R.id.ab_app_icon)).clearAnimation();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the empty catch tolerates that case.
			unregisterReceiver(updateReceiver);
		} catch (final Exception e) {
			// Do nothing.
		}
	}
	
	@Override
	public void onResume() {
		onResumeTransactionsActivity();
		Kiwi.onResume(this);
	}

	protected void onResumeTransactionsActivity() {
		super.onResume();
		// The views are redrawn on every resume, before the receiver is registered for the widget
		// update action.
		refreshCardView();
		registerReceiver(updateReceiver, new IntentFilter("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE"));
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
