/*
 * Starts PinActivity for a result with request code 0 when its settings preference is clicked;
 * returning false reports the click as not handled by this listener.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.preference.Preference;

/** Listener that opens the PinActivity when clicked */
final class OpenPinListener implements Preference.OnPreferenceClickListener {
	private SettingsActivity activity;
	OpenPinListener(final SettingsActivity activity) { super(); this.activity = activity; }
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final Intent intent = new Intent(this.activity, PinActivity.class);
		this.activity.startActivityForResult(intent, 0);
		return false;
	}
}
