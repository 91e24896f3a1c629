/*
 * Runs the rewards sign-in on its own thread: it reads the typed username and password from the
 * login dialog, posts them as a form and scans the returned HTML for three values. Results go back
 * only through activity.handler, so all dialog and database work happens on the handler's thread.
 * Success and failure are both what 0; only a ContentValues in obj marks success.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Message;
import android.widget.EditText;

import com.eldavik.starbuckscardpro.data.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Signs in to the rewards account off the UI thread and reads the level and star counts. It reports
 * to activity.handler with the account's row values on success, or empty message 0 on failure.
 */
final class AccountAuthenticationThread extends Thread {
	
	private MyAccountActivity activity;
	private final AlertDialog dialog;
	
	AccountAuthenticationThread(final MyAccountActivity activity, final AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		// The username is trimmed but the password is not, so leading or trailing spaces are sent
		// as part of the password.
		final String username = ((EditText) dialog.findViewById(R.id.username)).getText().toString().trim();
		final String password = ((EditText) dialog.findViewById(R.id.password)).getText().toString();
		
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Account.UserName", username));
		parameters.add(new BasicNameValuePair("Account.PassWord", password));
		
		final String response;
		try {
			// Any exception while posting or reading the body ends in message 0, the same path as
			// a refused sign-in.
			response = EntityUtils.toString(NetworkUtils.postForm("https://www.starbucks.com/account/signin", parameters).getEntity(), "utf-8");
		} catch (final Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
			return;
		}
		
		// A refused sign-in gets a page without the rewards status.
		final Matcher level = Pattern.compile("class=\"rewards-level\">(\\w+)<").matcher(response);
		final Matcher nextLevel = Pattern.compile("class=\"stars-to-next-level\">(\\d+)<").matcher(response);
		final Matcher nextFree = Pattern.compile("class=\"stars-to-free-drink\">(\\d+)<").matcher(response);
		// All three patterns must match, and the checks short-circuit, so a missing level skips
		// the other two searches; each matcher scans the whole response on its own.
		if (!level.find() || !nextLevel.find() || !nextFree.find()) {
			activity.handler.sendEmptyMessage(0);
			return;
		}
		
		// The capacity of five matches the five columns put below; the password is still plain
		// here and is encrypted by AccountResultHandler before the insert.
		final ContentValues account = new ContentValues(5);
		account.put("username", username);
		account.put("password", password);
		account.put("level", level.group(1));
		// The \d+ groups hold only digits, so a page showing "stars-to-next-level">12<" gives
		// next_level 12.
		account.put("next_level", Integer.parseInt(nextLevel.group(1)));
		account.put("next_free", Integer.parseInt(nextFree.group(1)));
		// Setting obj to the ContentValues is what AccountResultHandler treats as a successful
		// sign-in.
		final Message msg = new Message();
		msg.obj = account;
		activity.handler.sendMessage(msg);
	}
}
