/*
 * Reads SettingsActivity.hasBackup again when the result is acknowledged and enables or disables
 * the import preference from it, so import stays off while no backup exists.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** OK on the export result: closes it, and import becomes available once a backup exists. */
final class ImportDoneClickListener implements DialogInterface.OnClickListener {
	
	private SettingsActivity activity;
	
	ImportDoneClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.findPreference("import").setEnabled(SettingsActivity.hasBackup());
		dialog.dismiss();
	}
}
