/*
 * Returns to MainActivity and finishes this screen. FLAG_ACTIVITY_CLEAR_TOP brings an existing
 * MainActivity in the task to the front and closes the activities above it.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.Intent;
import android.view.View;

import com.eldavik.starbuckscardpro.MainActivity;

final class OpenMainActivityListener implements View.OnClickListener {

	private FindStarbucksActivity activity;

	OpenMainActivityListener(FindStarbucksActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	};
}
