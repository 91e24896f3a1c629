/*
 * Shows one card's name, picture, balance and masked number, and hosts its edit, delete, barcode,
 * reload and transactions actions. onCreate applies the saved theme and wires the listeners. It
 * then opens a writable database kept in a field, checks that the card row exists and, when the
 * network is up, starts a BalanceRefreshTask. onResume redraws from the database and registers a
 * receiver for the widget update action, and onPause unregisters it. onDestroy cancels the last
 * refresh task and closes the database, and lifecycle calls are also forwarded to Kiwi.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

import java.io.File;
import java.text.DecimalFormat;

import junit.framework.Assert;

public class CardDetailActivity extends Activity {

	/**
	 * Boxed id from the "_id" extra, 0 when the extra is absent; both the existence check and
	 * refreshViews query by it.
	 */
	Long cardId;
	/**
	 * Opened in onCreate and closed only in onDestroy, so refreshViews can use it on every resume.
	 */
	SQLiteDatabase database;
	/**
	 * Holds only the most recently started refresh, and that is the one onDestroy cancels.
	 */
	BalanceRefreshTask refreshTask;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives updates between
	 * those two calls.
	 */
	private BroadcastReceiver updateReceiver = new CardUpdateReceiver(this);

	final void refreshViews() {
		float balance = 0;
		String updated = "";
		String name = "";
		String cardCode = "";

		Cursor c = null;

		// A query failure or missing row returns before any view is touched, leaving the screen
		// showing its previous values; the finally block still closes the cursor.
		try {
			String[] projection = { "name", "balance", "last_update", "number" };
			String selection = "_id=?";
			String[] selectionArgs = { Long.toString(cardId) };

			c = database.query("cards", projection, selection, selectionArgs, null, null, null);

			if (c != null && c.moveToFirst()) {
				balance = c.getFloat(c.getColumnIndex("balance"));
				updated = c.getString(c.getColumnIndex("last_update"));
				name = c.getString(c.getColumnIndex("name"));
				cardCode = c.getString(c.getColumnIndex("number"));
			} else
				return;
		} catch (Exception e) {
			return;
		} finally {
			if (c != null)
				c.close();
		}

		// Update ActionBar title to card name
		if (name != null && !name.equals("")) {
			((TextView) findViewById(R.id.ab_title)).setText(name);
		}

		// Set card image
		ImageView image = (ImageView) findViewById(R.id.image);
		// Custom card pictures are stored in the private "cards" directory as "<id>.png".
		File cardImage = new File(getDir("cards", Context.MODE_PRIVATE), Long.toString(cardId) + ".png");
		// The labeled break skips the default image once a saved picture decodes without throwing;
		// a missing, empty or throwing file falls through to the default.
		reset_picture: {
			if (cardImage.exists() && cardImage.length() > 0) {
				try {
					image.setImageBitmap(BitmapFactory.decodeFile(cardImage.getAbsolutePath()));
					break reset_picture;
				} catch (Exception e) {
				}
			}
			// Fall back to the default card image
			image.setImageResource(R.drawable.starbucks_card);
		}

		// Set balance
		((TextView) findViewById(R.id.txt_balance)).setText("Balance: " + new DecimalFormat("$0.00").format(balance));
		((TextView) findViewById(R.id.txt_updated)).setText("as of " + updated);

		((TextView) findViewById(R.id.txt_card_number)).setText("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + cardCode.substring(cardCode.length() - 4));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			onActivityResultCardDetailActivity(requestCode, resultCode, data);
	}

	protected void onActivityResultCardDetailActivity(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 1 refreshes the balance only after an OK result, while request 2 refreshes it
		// whatever the result.
		case 1:
			if (resultCode == RESULT_OK)
				refreshTask = (BalanceRefreshTask) new BalanceRefreshTask(this).execute();
			break;
		case 2:
			refreshTask = (BalanceRefreshTask) new BalanceRefreshTask(this).execute();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateCardDetailActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	protected void onCreateCardDetailActivity(Bundle savedInstanceState) {
		// With readAgain set to false, the XML defaults are written only if they have never been
		// applied, so values the user has already saved are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = preference.getString("theme", this.getString(R.string.preferences_theme_default));
		// The theme has to be set before super.onCreate and setContentView to take effect; any
		// stored value other than "Theme.Black" gives the light theme.
		if (theme.equals("Theme.Black")) {
			this.setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail_activity);

		// Set up the custom title
		((TextView) findViewById(R.id.ab_title)).setText(getTitle());

		// app icon in action bar clicked; go home
		((ImageView) findViewById(R.id.ab_app_icon)).setOnClickListener(new ReturnToMainListener(this));

		// Edit button
		ImageView btnEdit = (ImageView) findViewById(R.id.ab_action1);
		btnEdit.setOnClickListener(new EditCardClickListener(this));
		btnEdit.setImageResource(R.drawable.ic_menu_edit);
		btnEdit.setVisibility(View.VISIBLE);

		// Delete button
		ImageView btnDelete = (ImageView) findViewById(R.id.ab_action2);
		btnDelete.setOnClickListener(new DeleteCardClickListener(this));
		btnDelete.setImageResource(R.drawable.ic_menu_delete);
		btnDelete.setVisibility(View.VISIBLE);

		// Button click listeners
		((Button) findViewById(R.id.btnBarcode)).setOnClickListener(new OpenBarcodeListener(this));
		((Button) findViewById(R.id.btnReload)).setOnClickListener(new OpenReloadListener(this));
		((Button) findViewById(R.id.btnTransactions)).setOnClickListener(new OpenTransactionsListener(this));

		// A missing extra gives 0, which then normally fails the existence check below.
		cardId = getIntent().getLongExtra("_id", 0);

		Cursor c = null;

		database = new CardDatabaseHelper(this).getWritableDatabase();

		// Verify card exists
		try {
                    String[] projection = { "_id" };
                    String selection = "_id=?";
                    String[] selectionArgs = { Long.toString(cardId) };

                    c = database.query("cards", projection, selection, selectionArgs, null, null, null);

                    // A missing row fails the assertion with an Error rather than an Exception,
                    // which is why the catch takes Throwable; a null cursor is caught the same
                    // way.
                    Assert.assertTrue(c.moveToFirst());
		} catch (Throwable e) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.error)
				.setMessage(R.string.error_card_not_found).setPositiveButton(android.R.string.ok, new CardDetailOkListener(this))
				.setOnCancelListener(new CardDetailCancelListener(this)).show();
                    // Returning here skips the network refresh for a card that does not exist.
                    setResult(RESULT_CANCELED);
                    return;
		} finally {
			if (c != null) c.close();
		}

		// get data to update the activity
		if (NetworkUtils.isNetworkAvailable(this)) {
			refreshTask = (BalanceRefreshTask) new BalanceRefreshTask(this).execute();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.card_detail_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		onDestroyCardDetailActivity();
		Kiwi.onDestroy(this);
	}

	protected void onDestroyCardDetailActivity() {
		try {

			// instanceof also guards against null, the case where no refresh was ever started.
			if (refreshTask instanceof BalanceRefreshTask) {
				refreshTask.cancel(true);
				refreshTask = null;
			}

			// Any failure while cancelling or closing is only printed, so super.onDestroy still
			// runs.
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home: // go back to main activity
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity in the task, and
			// this activity is also finished explicitly, so Back does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return true;
		case R.id.menu_refresh:
			// Starts a new refresh and overwrites the field, so only this latest task is cancelled
			// in onDestroy.
			refreshTask = (BalanceRefreshTask) new BalanceRefreshTask(this).execute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		onPauseCardDetailActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseCardDetailActivity() {
		super.onPause();
		try {
			// unregisterReceiver throws when the receiver is not registered, for example if
			// onResume never completed, so the error is ignored.
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		onResumeCardDetailActivity();
		Kiwi.onResume(this);
	}

	protected void onResumeCardDetailActivity() {
		super.onResume();
		// Redrawing on every resume picks up database changes made while this activity was paused.
		refreshViews();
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
