/*
 * An IntentService, so intents are handled one at a time on a single worker thread, and the
 * service stops once its queue is empty. onHandleIntent picks the rows to check, checkBalance
 * posts each card's number and PIN and scrapes the reply, and only rows with a balance found are
 * updated. The broadcast goes out once after all cards, even when none changed.
 */
package com.eldavik.starbuckscardpro.appwidget;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Refreshes balances off the UI thread: the card in the _ID extra, or every card without one. Each
 * balance found is stored with its update time, then APPWIDGET_UPDATE tells the screens.
 */
public class StarbucksCardWidgetService extends IntentService {
	
	public StarbucksCardWidgetService() {
		super("StarbucksCardWidgetService");
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent, or a missing or non-positive _ID extra, means every card; an _ID of 3
		// checks only row 3.
		final long cardId = (intent == null) ? -1 : intent.getLongExtra(BaseColumns._ID, -1);
		// Each intent opens its own writable database and closes it in the finally block, so
		// nothing is held between intents.
		final SQLiteDatabase database = new CardDatabaseHelper(this).getWritableDatabase();
		final String[] columns = { BaseColumns._ID, "number", "security_code" };
		final Cursor cards = (cardId > 0)
			? database.query("cards", columns, "_id=?", new String[] { Long.toString(cardId) }, null, null, null)
			: database.query("cards", columns, null, null, null, null, null);
		try {
			while (cards.moveToNext()) {
				// Cards are checked one after another on this worker thread; a failed lookup
				// returns null and keeps the row's old balance and time.
				final ContentValues values = checkBalance(cards.getString(1), cards.getString(2));
				if (values != null) {
					// The row is matched by its own _id, read from the cursor as text.
					database.update("cards", values, "_id=?", new String[] { cards.getString(0) });
				}
			}
		} finally {
			cards.close();
			database.close();
		}
		sendBroadcast(new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE"));
	}
	
	/** The same balance lookup as the card screens; null when the site gave no update time. */
	private static ContentValues checkBalance(final String number, final String securityCode) {
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Card.Number", number));
		parameters.add(new BasicNameValuePair("Card.PIN", securityCode));
		final String response;
		try {
			response = EntityUtils.toString(NetworkUtils.postForm("https://www.starbucks.com/card/manage/check-your-balance", parameters).getEntity(), "utf-8");
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		// Takes the first dollar amount with exactly two decimals on the page, so "$23.45" is
		// stored as the float 23.45.
		final Matcher balance = Pattern.compile("\\$(\\d+\\.\\d{2})").matcher(response);
		// Matches month/day/year hours:minutes:seconds followed by AM or PM, with one or two
		// digits per part and two to four for the year; group 0 is the whole date and time.
		final Matcher updated = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{2,4}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}\\s+(AM|PM)").matcher(response);
		// Both values must be found, so a page with only an amount counts as a failed lookup.
		if (!balance.find() || !updated.find()) {
			return null;
		}
		final ContentValues values = new ContentValues(2);
		values.put("balance", Float.parseFloat(balance.group(1)));
		values.put("last_update", updated.group(0).trim());
		return values;
	}
}
