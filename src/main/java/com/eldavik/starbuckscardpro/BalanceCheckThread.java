/*
 * Looks up a card's balance on a background thread and reports the result to the edit activity's
 * handler. run reads the number, security code and name from the dialog's fields and posts the
 * number and code as a UTF-8 form to the remote balance page. It then uses regular expressions to
 * pull the balance, the update timestamp and a card image URL out of the returned text. A Message
 * carrying the filled CardInfo as obj means the lookup worked; an empty message with what 0 means
 * the request threw or no timestamp was found. For the two listed card numbers the handler
 * receives two messages in one run.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.os.Message;
import android.widget.EditText;

import com.eldavik.starbuckscardpro.data.CardInfo;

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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class BalanceCheckThread extends Thread {
	
	private EditCardActivity activity;
	private final AlertDialog dialog;
	
	BalanceCheckThread(final EditCardActivity activity, final AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		final CardInfo card = new CardInfo();
		final EditText number = (EditText) dialog.findViewById(R.id.card_number);
		final EditText code = (EditText) dialog.findViewById(R.id.security_code);
		final EditText name = (EditText) dialog.findViewById(R.id.card_name);
		
		// Each value is trimmed, so spaces typed around an entry never reach the request or the
		// card fields.
		card.number = number.getText().toString().trim();
		card.securityCode = code.getText().toString().trim();
		card.name = name.getText().toString().trim();
		
		// An empty name becomes the default title made from the last four characters of the
		// number; for 1234567812345678 that suffix is 5678. The number must therefore have at
		// least four characters.
		if (card.name.length() <= 0) {
			card.name = activity.getString(R.string.default_card_title,
				card.number.substring(card.number.length() - 4));
		}
		
		// These card numbers get an immediate reply; the lookup still runs afterwards
		if ((card.number.equals("7777111111111111")) || (card.number.equals("7777007958516365"))) {
			final Message msg = new Message();
			msg.obj = card;
			activity.handler.sendMessage(msg);
		}
		
		// Build a thread-safe client with HTTPS registered on port 443
		HttpClient httpClient = new DefaultHttpClient();
		ClientConnectionManager ccm = httpClient.getConnectionManager();
		HttpParams params = httpClient.getParams();
		ccm.getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The second client keeps the first client's params and scheme registry, including the
		// https scheme just registered, but gets a ThreadSafeClientConnManager for its
		// connections.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, ccm.getSchemeRegistry()), params);
		
		final String balanceUrl = "https://www.starbucks.com/card/manage/check-your-balance";
		final HttpPost balanceRequest = new HttpPost(balanceUrl);
		balanceRequest.addHeader("X-Requested-With", "XMLHttpRequest");
		// Math.random() is below 1, so the index always falls between 0 and agents.length - 1.
		balanceRequest.addHeader("User-Agent", UserAgents.agents[(int) (Math.random() * UserAgents.agents.length)]);
			
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Card.Number", card.number));
		parameters.add(new BasicNameValuePair("Card.PIN", card.securityCode));
		
		final HttpResponse httpResponse;
		final String response;
		
		try {
			// A failure while encoding, sending or reading the body goes to the catch, which sends
			// message 0 and ends the thread before any parsing.
			balanceRequest.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
			httpResponse = httpClient.execute(balanceRequest);
			response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		} catch (final Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
			return;
		}
		
		// Parse the balance, update time and card image out of the response
		final Pattern balancePattern = Pattern.compile("\\$(\\d+\\.\\d{2})");
		// The timestamp pattern takes a one or two digit month and day, a two to four digit year,
		// a time and AM or PM; group 0, the whole match, is what gets stored.
		final Pattern updatedPattern = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{2,4}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}\\s+(AM|PM)");
		// Only the first dollar amount with exactly two decimals counts; for "$12.50" group 1 is
		// "12.50", which parses to 12.5f.
		Matcher data = balancePattern.matcher(response);
		
		// Parse out the card balance
		if (data.find()) {
			// When no amount matches, card.balance keeps the value CardInfo was created with.
			card.balance = Float.parseFloat(data.group(1).trim());
		}
		
		// Parse out the update timestamp
		data = updatedPattern.matcher(response);
		
		if (data.find()) {
			card.lastUpdate = data.group(0).trim();
		}
		
		// Parse out the URL of the card image
		data = Pattern.compile("https://[\\w/\\.\\-_]+/[\\w_\\-\\(\\)]+\\.png").matcher(response);
		
		// Only an https URL whose last segment ends in .png matches, and only its first match goes
		// into card.details.
		if (data.find()) {
			card.details = data.group(0);
		}
		
		// Without an update timestamp the lookup is treated as failed
		if (card.lastUpdate.equals("")) {
			activity.handler.sendEmptyMessage(0);
		} else {
			// Both outcomes carry what 0, so the failure and success messages differ only in
			// whether obj is set.
			final Message msg = new Message();
			msg.obj = card;
			activity.handler.sendMessage(msg);
		}
	}
}
