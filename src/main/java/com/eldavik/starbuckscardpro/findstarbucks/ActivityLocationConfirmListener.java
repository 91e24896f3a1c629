package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;
import android.widget.EditText;

final class ActivityLocationConfirmListener implements DialogInterface.OnClickListener {

	private FindStarbucksActivity activity;
	private final EditText input;

	ActivityLocationConfirmListener(FindStarbucksActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// searchQuery must be set before the search starts; its body runs on a thread of its own.
		activity.searchQuery = input.getText().toString();
		
		new Thread(activity.loadThread).start();
	}

}
