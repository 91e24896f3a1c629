/*
 * Shows an information dialog with the app name followed by the installed version name when the
 * About preference is clicked; returning true tells the preference framework the click was
 * handled.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.Preference;

/** About: the app's name and version. */
final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	/**
	 * The settings screen that supplies the package manager, the strings and the dialog's context.
	 */
	private SettingsActivity activity;
	
	AboutPreferenceClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// If the package lookup throws, the version stays empty, so the message becomes the app
		// name followed by one space.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.app_name)
			.setMessage(activity.getString(R.string.app_name) + " " + version)
			.setPositiveButton(android.R.string.ok, null)
			.show();
		return true;
	}
}
