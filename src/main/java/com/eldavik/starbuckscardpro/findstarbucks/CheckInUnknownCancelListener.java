/*
 * Cancels the dialog that CheckInTask shows when the venue came back as "unknown"; nothing else
 * happens on the click.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CheckInUnknownCancelListener implements DialogInterface.OnClickListener {

	private CheckInTask task;

	CheckInUnknownCancelListener(CheckInTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
		
}
