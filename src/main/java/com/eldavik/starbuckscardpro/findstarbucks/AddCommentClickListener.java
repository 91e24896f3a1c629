/*
 * Opens the add-comment dialog when the button is pressed. It inflates the add_comment_dialog
 * layout through the adapter's inflater and hands that same view to the OK listener, which reads
 * the entered text from it. Cancel goes to its own listener.
 */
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
	 * Supplies both the inflater for the dialog layout and the activity that owns the dialog.
	 */
	final StoreDetailAdapter adapter;

	AddCommentClickListener(StoreDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		View view = adapter.inflater.inflate(R.layout.add_comment_dialog, null);
		new AlertDialog.Builder(adapter.activity)
			.setTitle("Add comment")
			.setView(view)
			.setPositiveButton(android.R.string.ok, new SubmitCommentClickListener(this, view))
			.setNegativeButton(android.R.string.cancel, new CancelCommentClickListener(this))
			.create()
			.show();
	}

}
