/*
 * Dismisses the dialog it is attached to without cancelling it, so no cancel listener runs and
 * nothing else on the settings screen changes.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** OK on the import result: closes it. */
final class DismissClickListener implements DialogInterface.OnClickListener {
	
	private SettingsActivity activity;
	
	DismissClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
