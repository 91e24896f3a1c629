package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;
import android.widget.EditText;

final class NewLocationConfirmListener implements DialogInterface.OnClickListener {
	
	private NewLocationClickListener locationDialog;
	private final EditText input;

	NewLocationConfirmListener(NewLocationClickListener locationDialog, EditText input) {
		this.locationDialog = locationDialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// searchQuery is set first so that the search run next reads the typed text.
		this.locationDialog.activity.searchQuery = this.input.getText().toString();
		// The search's body runs on a thread of its own, off the UI thread.
		new Thread(this.locationDialog.activity.loadThread).start();
	}
}
