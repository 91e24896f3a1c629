/*
 * Finishes adding a card on the handler's thread: a failed check reopens the card dialog, and a
 * verified card becomes a new cards row at once. The card image is then fetched on a separate
 * thread that keeps running after this screen closes, and its broadcast tells the screens to
 * redraw once the file exists.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.data.CardInfo;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives BalanceCheckThread's result: a CardInfo is saved as a new card with its image, and
 * message 0 tells the user the card could not be verified and shows the card dialog again.
 */
final class EditCardSaveHandler extends Handler {
	
	private EditCardActivity activity;
	
	EditCardSaveHandler(final EditCardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		// A second result for the same card arrives after the first one closed the screen.
		if (activity.isFinishing()) return;
		
		// The progress dialog shown while checking may be null; it is closed for both outcomes.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		
		if (!(msg.obj instanceof CardInfo)) {
			Toast.makeText(activity, "The card could not be verified. Check the number and security code.", Toast.LENGTH_LONG).show();
			activity.showDialog(0);
			return;
		}
		
		final CardInfo card = (CardInfo) msg.obj;
		// Five columns, so capacity five; insert returns the new row's id.
		final ContentValues values = new ContentValues(5);
		values.put("name", card.name);
		values.put("number", card.number);
		values.put("security_code", card.securityCode);
		values.put("balance", card.balance);
		values.put("last_update", card.lastUpdate);
		final long rowId = activity.database.insert("cards", null, values);
		
		// The card image is optional; the lists show the stock image until it is stored. It is
		// fetched off the UI thread, then the update broadcast redraws the screens with it.
		if (card.details.length() > 0) {
			// The image file is named after the row id, so row 7 gets 7.png in the app's private
			// cards directory.
			final File file = new File(activity.getDir("cards", Context.MODE_PRIVATE), rowId + ".png");
			// The thread keeps only the application context, which stays valid after this activity
			// finishes below.
			final Context context = activity.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					final byte[] image = NetworkUtils.downloadBytes(card.details);
					// A failed download writes no file and sends no broadcast, so the stock image
					// stays in use.
					if (image == null) return;
					try {
						final FileOutputStream out = new FileOutputStream(file);
						out.write(image);
						// The stream is closed before the broadcast, so the whole file is written
						// when receivers redraw.
						out.close();
						context.sendBroadcast(new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE"));
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		// The result and finish do not wait for the image thread.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
