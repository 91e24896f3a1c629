/*
 * Cancels the dialog it is attached to. The click uses the dialog argument, which hides the field
 * of the same name.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CommentDialogCancelListener implements DialogInterface.OnClickListener {
	
	private CommentDialog dialog;

	CommentDialogCancelListener(CommentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
