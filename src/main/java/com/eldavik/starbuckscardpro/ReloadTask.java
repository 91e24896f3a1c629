/*
 * Runs one reload as an AsyncTask: onPreExecute shows a progress dialog, doInBackground reads the
 * card's number and PIN, builds the form and posts it, and onPostExecute closes the progress
 * dialog and picks one of four outcomes. The two threads share the ReloadState: the background
 * step writes statusCode and reference, and the UI step only reads them. Every attempt needs a new
 * task, because an AsyncTask executes once.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.data.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one reload to the card website: this card's number and PIN from the database, the amount,
 * the payment card and the billing address from the state. The site's status lands in
 * state.statusCode and the reference of an accepted reload in state.reference.
 */
final class ReloadTask extends AsyncTask<Void, Void, Void> {
	
	private final ReloadActivity activity;
	private final ReloadState state;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private ProgressDialog progressDialog;
	
	ReloadTask(final ReloadActivity activity, final ReloadState state) {
		super();
		this.activity = activity;
		this.state = state;
	}
	
	@Override
	protected final void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), "Reloading your card…");
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
		final List<NameValuePair> form = new ArrayList<NameValuePair>();
		// The card row is found by the activity's cardId, passed as a bound argument to "_id=?".
		final Cursor cursor = activity.database.query("cards", new String[] { "number", "security_code" },
			"_id=?", new String[] { Long.toString(activity.cardId) }, null, null, null);
		try {
			// Without the card row nothing is sent and statusCode is left untouched, so
			// onPostExecute decides from whatever it already holds.
			if (!cursor.moveToFirst()) return null;
			form.add(new BasicNameValuePair("Card.Number", cursor.getString(0)));
			form.add(new BasicNameValuePair("Card.PIN", cursor.getString(1)));
		} finally {
			// The finally block also closes the cursor on the early return.
			cursor.close();
		}
		// The amount is sent as a whole number, so 25 becomes "25".
		form.add(new BasicNameValuePair("Amount", Integer.toString(state.amount)));
		form.add(new BasicNameValuePair("Payment.Type", state.cardType));
		form.add(new BasicNameValuePair("Payment.Name", state.cardName));
		form.add(new BasicNameValuePair("Payment.Number", state.cardNumber));
		form.add(new BasicNameValuePair("Payment.Cvn", state.cardCvn));
		form.add(new BasicNameValuePair("Payment.Expiry", state.expiry));
		form.add(new BasicNameValuePair("Billing.FirstName", state.firstName));
		form.add(new BasicNameValuePair("Billing.LastName", state.lastName));
		form.add(new BasicNameValuePair("Billing.Address1", state.address));
		form.add(new BasicNameValuePair("Billing.Address2", state.apt));
		form.add(new BasicNameValuePair("Billing.City", state.city));
		form.add(new BasicNameValuePair("Billing.State", state.state));
		form.add(new BasicNameValuePair("Billing.PostalCode", state.postalCode));
		form.add(new BasicNameValuePair("Billing.Phone", state.phone));
		form.add(new BasicNameValuePair("Billing.Email", state.email));
		
		try {
			final HttpResponse response = NetworkUtils.postForm("https://www.starbucks.com/card/reload", form);
			// The status is stored before the body is read, so a failure while reading the body
			// keeps the real status and leaves only the reference unset.
			state.statusCode = response.getStatusLine().getStatusCode();
			// Takes the first run of word characters after "Reference number:" and optional
			// whitespace, so "Reference number: AB12" gives AB12.
			final Matcher reference = Pattern.compile("Reference number:\\s*(\\w+)")
				.matcher(EntityUtils.toString(response.getEntity(), "utf-8"));
			if (reference.find()) {
				state.reference = reference.group(1);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		progressDialog.dismiss();
		final AlertDialog.Builder outcome = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert);
		// Success needs both a 200 status and a found reference; a 200 page without a reference
		// falls through to the failed branch. RESULT_OK carries the card's _ID so the caller can
		// tell which card was reloaded.
		if (state.statusCode == HttpStatus.SC_OK && state.reference != null) {
			Toast.makeText(activity, "Reload complete. Reference number: " + state.reference, Toast.LENGTH_LONG).show();
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra(BaseColumns._ID, activity.cardId));
			activity.finish();
		} else if (state.statusCode == HttpStatus.SC_PAYMENT_REQUIRED) {
			outcome.setTitle("Reload declined").setMessage("Your payment card was declined. Nothing was charged.")
				.setPositiveButton(android.R.string.ok, new ReloadDeclinedOkListener(this)).show();
		} else if (state.statusCode != 0) {
			outcome.setTitle("Reload failed").setMessage("The card website refused the reload. Nothing was charged.")
				.setPositiveButton(android.R.string.ok, new ReloadRefusedDismissListener(this)).show();
		} else {
			outcome.setTitle(R.string.error).setMessage("The card website could not be reached. Nothing was charged.")
				.setPositiveButton(android.R.string.ok, new DismissPromptListener(this)).show();
		}
	}
}
