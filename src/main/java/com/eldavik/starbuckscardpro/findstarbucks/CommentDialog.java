/*
 * Handles a click by asking the platform to view a navigation URI built from the address view's
 * tag, which is read at click time. If starting that activity throws, the exception is swallowed
 * and an alert is shown instead. The alert's OK button gets a CommentDialogCancelListener that
 * receives this listener.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * The Navigate button: starts navigation to the coordinates held in the address view's tag, or
 * says that no application can navigate.
 */
final class CommentDialog implements View.OnClickListener {
	
	private StoreDetailActivity activity;
	private final TextView addressView;
	
	CommentDialog(StoreDetailActivity activity, TextView addressView) {
		this.activity = activity;
		this.addressView = addressView;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + addressView.getTag())));
		}
		catch (Exception ex) {
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Unable to start activity")
			.setMessage("No applications to handle intent")
			.setPositiveButton(android.R.string.ok, new CommentDialogCancelListener(this))
			.show();
		}
	}
}
