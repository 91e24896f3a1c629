/*
 * When its settings preference is clicked, sends a view intent for the tips web page to whatever
 * app handles it, with no result requested, and returns false.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Listener that opens the tips page in a browser */
final class OpenTipsListener implements Preference.OnPreferenceClickListener {
	private SettingsActivity activity;
	OpenTipsListener(SettingsActivity activity) { super(); this.activity = activity; }
	
	@Override
	public final boolean onPreferenceClick(final Preference p) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/starbucks-card/tips.html"));
		this.activity.startActivity(intent);
		return false;
	}
}
