/*
 * Cancels the dialog that CheckInTask shows when no app could open the check-in link; the click
 * does nothing else.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CheckInStartErrorCancelListener implements DialogInterface.OnClickListener {

	private CheckInTask task;

	CheckInStartErrorCancelListener(CheckInTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
		
}
