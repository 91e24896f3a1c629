package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.view.View;

import com.eldavik.starbuckscardpro.R;

/**
 * Listener for the "add comment" button.
 * 
 */
final class AddCommentClickListener implements View.OnClickListener {

	/**
	 * Package-visible so that the submit and cancel listeners can reach the adapter.
	 */
	final StoreDetailAdapter section;

	AddCommentClickListener(StoreDetailAdapter section) {
		this.section = section;
	}

	@Override
	public void onClick(View v) {
		// A fresh view is inflated on every click. The submit listener reads the entered values
		// from this view.
		View view = section.inflater.inflate(R.layout.add_comment_dialog, null);
		new AlertDialog.Builder(section.activity)
			.setTitle("Add comment")
			.setView(view)
			.setPositiveButton(android.R.string.ok, new SubmitCommentClickListener(this, view))
			.setNegativeButton(android.R.string.cancel, new CancelCommentClickListener(this))
			.create()
			.show();
	}

}
