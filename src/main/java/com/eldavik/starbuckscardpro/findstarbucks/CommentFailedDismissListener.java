/*
 * Dismisses the error dialog that AddCommentTask shows when a comment could not be added; nothing
 * is retried.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CommentFailedDismissListener implements DialogInterface.OnClickListener {
	
	private AddCommentTask task;

	CommentFailedDismissListener(AddCommentTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
