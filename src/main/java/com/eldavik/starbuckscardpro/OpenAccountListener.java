/*
 * Opens MyAccountActivity when its settings preference is clicked, asking for a result with
 * request code 2, and returns true to report the click as handled.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.preference.Preference;

/** Listener that opens the My Account Activity when clicked */
final class OpenAccountListener implements Preference.OnPreferenceClickListener {
	private SettingsActivity activity;
	OpenAccountListener(SettingsActivity activity) { super(); this.activity = activity; }
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(this.activity, MyAccountActivity.class);
		this.activity.startActivityForResult(intent, 2);
		return true;
	}
}
