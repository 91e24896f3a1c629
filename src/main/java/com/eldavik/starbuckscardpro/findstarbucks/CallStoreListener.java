/*
 * Opens a dial view for the phone number shown in the store detail. The click turns the TextView's
 * text into a tel: URI and sends it as an ACTION_VIEW intent.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

final class CallStoreListener implements View.OnClickListener {

	private StoreDetailActivity activity;
	private final TextView phoneView;

	CallStoreListener(StoreDetailActivity activity, TextView phoneView) {
		this.activity = activity;
		this.phoneView = phoneView;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneView.getText().toString()));
			activity.startActivity(intent);
		}
		catch (Exception ex) {
			// Shown when startActivity throws because no app takes the intent, so the click ends
			// in an alert.
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Unable to start activity")
			.setMessage("No applications to handle intent")
			.setPositiveButton(android.R.string.ok, new CallErrorCancelListener(this))
			.show();
		}
	}
}
