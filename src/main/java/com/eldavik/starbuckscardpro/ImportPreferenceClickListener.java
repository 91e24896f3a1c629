/*
 * Hands the work to SettingsActivity.importBackup on the UI thread that delivered the click, and
 * returns true so the preference framework treats the click as consumed.
 */
package com.eldavik.starbuckscardpro;

import android.preference.Preference;

/** Import: replaces the cards, rewards and notes with the backup's. */
final class ImportPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	private SettingsActivity activity;
	
	ImportPreferenceClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		activity.importBackup();
		return true;
	}
}
