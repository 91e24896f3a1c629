/*
 * Dismisses the thank-you dialog that AddCommentTask shows after a comment is added; the comment
 * reload has already been started by then.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CommentAddedDismissListener implements DialogInterface.OnClickListener {
	
	private AddCommentTask task;

	CommentAddedDismissListener(AddCommentTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
