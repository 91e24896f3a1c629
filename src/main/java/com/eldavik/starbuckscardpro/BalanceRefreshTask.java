/*
 * Refreshes one stored card's balance in the background: it reads the card number and PIN from the
 * activity's database, posts them as a form to the card issuer's balance page, and takes a dollar
 * amount and a timestamp from the reply text. onPreExecute runs first on the UI thread, cancelling
 * when offline or else starting the icon spin and creating the CardInfo that fetchBalance fills.
 * onPostExecute stops the spin, stores the values if both pass its check, redraws the activity and
 * broadcasts a widget update.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.eldavik.starbuckscardpro.data.CardInfo;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

final class BalanceRefreshTask extends AsyncTask<Object, Void, Void> {
	private CardDetailActivity activity;
	/**
	 * Created in onPreExecute on the online path, filled on the background thread, then read in
	 * onPostExecute.
	 */
	private CardInfo cardInfo;
	
	BalanceRefreshTask(final CardDetailActivity activity) { super(); this.activity = activity; }

	private final Void fetchBalance() {
		{ /* Load the card number and PIN from the database */
			final Cursor cursor = this.activity.database.query(
					"cards", 
					new String[] { "number", "security_code" }, 
					"_id=" + Long.toString(this.activity.cardId), null, null, null, null);
			
			try {
				cursor.moveToFirst();
				cardInfo.number = cursor.getString(cursor.getColumnIndex("number"));
				cardInfo.securityCode = cursor.getString(cursor.getColumnIndex("security_code"));
			} catch(Exception e) {
				// Any failure reading the row, such as an empty cursor, lands here, so no request
				// is sent: the task is marked cancelled, so onPostExecute stores nothing, and the
				// activity is closed.
				this.cancel(true);
				this.activity.finish();
				return null;
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		
		/* Fetch from Starbucks Website */ {
			HttpClient httpclient = new DefaultHttpClient();
			ClientConnectionManager ccm = httpclient.getConnectionManager();        
			HttpParams params = httpclient.getParams();              
			SchemeRegistry registry = ccm.getSchemeRegistry();       
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));             
			// A second client is built from the first client's parameters and scheme registry,
			// which now has https on port 443, with a thread-safe connection manager.
			httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);    
	
			final HttpPost httppost = new HttpPost("https://www.starbucks.com/card/manage/check-your-balance");
			httppost.addHeader("X-Requested-With", "XMLHttpRequest");
			// Math.random() is below 1, so the index runs from 0 to length minus 1; with three
			// agents, 0.9 gives index 2.
			httppost.addHeader("User-Agent", UserAgents.agents[(int)(Math.random() * UserAgents.agents.length)]);
			
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Card.Number", cardInfo.number));
			nameValuePairs.add(new BasicNameValuePair("Card.PIN", cardInfo.securityCode));
		
			final String strResponseEntity;
			// A failed request or read returns without cancelling, so onPostExecute still redraws
			// and broadcasts, but nothing from this run is parsed.
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
				final HttpResponse response = httpclient.execute(httppost);
				strResponseEntity = EntityUtils.toString(response.getEntity(), "utf-8");
			} catch (Exception e) { e.printStackTrace(); return null; }
				
			// Parse out balance and date if they exist
			final Pattern patternBalance = Pattern.compile("\\$(\\d+\\.\\d{2})");
			final Pattern patternDate = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{2,4}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}\\s+(AM|PM)");
			
			final Matcher matcherBalance = patternBalance.matcher(strResponseEntity);
			// Only the first match is used: "$12.34" gives group 1 "12.34" and a balance of 12.34,
			// while "$1,234.56" does not match.
			if (matcherBalance.find())
				this.cardInfo.balance = Float.parseFloat(matcherBalance.group(1).trim());
			
			final Matcher matcherDate = patternDate.matcher(strResponseEntity);
			// The match is three slash-separated numbers, then hours, minutes and seconds, then AM
			// or PM; group 0 keeps the whole match as text.
			if (matcherDate.find()) 
				this.cardInfo.lastUpdate = matcherDate.group(0).trim();
		}
		
		return null;
	}
	
	@Override
	protected final Void doInBackground(Object... params) { return fetchBalance(); }
	
	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Stop animation
		final ImageView refreshView = (ImageView)activity.findViewById(R.id.ab_app_icon);
		refreshView.clearAnimation();
		
		// If everything went according to plan
		if (!this.isCancelled()) {
			// The row is written only if the balance is not negative and the timestamp is
			// non-empty; otherwise the stored values stay and the views are just redrawn.
			if (this.cardInfo.balance >= 0 && !this.cardInfo.lastUpdate.equals("")) {
				// Update database with new data...
				final ContentValues values = new ContentValues(2);
				values.put("balance", this.cardInfo.balance);
				values.put("last_update", this.cardInfo.lastUpdate);
				
				this.activity.database.update(
						"cards", values, 
						"_id=" + this.activity.cardId, 
						null);
			}
			
			this.activity.refreshViews();
			
			// Send update to all widgets on launcher
			final Intent widgetUpdate = new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE");
			this.activity.sendBroadcast(widgetUpdate);
			
			// Remove self from activity
			this.activity.refreshTask = null;
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		// Check if network is online
		if (!NetworkUtils.isNetworkAvailable(this.activity)) {
			new AlertDialog.Builder(this.activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.error_offline_title)
				.setMessage(R.string.error_offline_refresh)
				.setNegativeButton(android.R.string.ok, new RefreshOfflineDismissListener(this))
				.show();
			// Marks the task cancelled, so the store-and-broadcast branch in onPostExecute is
			// skipped.
			this.cancel(true);
			
		} else {
			// First, kick off the ImageView rotation animation
			final ImageView refreshView = (ImageView)activity.findViewById(R.id.ab_app_icon);
			final Animation myRotation = AnimationUtils.loadAnimation(this.activity, R.anim.rotate);
			refreshView.startAnimation(myRotation);
			
			this.cardInfo = new CardInfo();
		}
	}
}
