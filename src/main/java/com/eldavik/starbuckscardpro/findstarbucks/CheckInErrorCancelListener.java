/*
 * Cancels the dialog that CheckInTask shows when the venue lookup returned null; the click does
 * nothing else.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CheckInErrorCancelListener implements DialogInterface.OnClickListener {

	private CheckInTask task;

	CheckInErrorCancelListener(CheckInTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
		
}
