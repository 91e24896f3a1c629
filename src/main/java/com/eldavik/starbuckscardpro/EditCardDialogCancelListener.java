/*
 * Button listener that cancels its dialog, which fires the dialog's OnCancelListener first and
 * then dismisses it.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class EditCardDialogCancelListener implements android.content.DialogInterface.OnClickListener {

	private EditCardActivity activity;
	
	EditCardDialogCancelListener(final EditCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
