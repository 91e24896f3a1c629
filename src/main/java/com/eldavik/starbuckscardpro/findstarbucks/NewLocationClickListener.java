/*
 * Asks the user for a new place to search. The click builds an EditText and shows it in a dialog
 * whose OK listener receives that same field, so the confirm step reads what was typed and starts
 * the activity's search.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class NewLocationClickListener implements android.view.View.OnClickListener {

	/**
	 * Package-visible so the confirm listener can reach the activity's searchQuery and loadThread.
	 */
	final FindStarbucksActivity activity;

	NewLocationClickListener(FindStarbucksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final EditText input = new EditText(activity);
		input.setHint("Address, City or Postal code");
		input.setPadding(10, 0, 10, 0);
		new AlertDialog.Builder(activity)
			.setTitle("Enter new location")
			.setView(input)
			.setPositiveButton(android.R.string.ok, new NewLocationConfirmListener(this, input))
			.setNegativeButton(android.R.string.cancel, new NewLocationCancelListener(this))
			.show();
	}
}
