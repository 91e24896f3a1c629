/*
 * When SettingsActivity.hasBackup reports an existing backup, asks before overwriting: Replace
 * goes to ConfirmActionListener, and Cancel only closes the dialog. Without a backup, exportBackup
 * runs at once.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.preference.Preference;

/** Export: writes the backup, asking first when one exists already. */
final class ExportPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	/**
	 * Not private, so other code in the package holding this listener can reach the settings
	 * screen.
	 */
	final SettingsActivity activity;
	
	ExportPreferenceClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		if (SettingsActivity.hasBackup()) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.preferences_export)
				.setMessage("A backup exists already. Do you want to replace it?")
				.setPositiveButton("Replace", new ConfirmActionListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelReplaceListener(this))
				.show();
		} else {
			activity.exportBackup();
		}
		return true;
	}
}
