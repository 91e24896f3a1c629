/*
 * Cancel listener that finishes the edit activity without setting a result, so whatever result was
 * set earlier is kept.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class EditCardFinishListener implements android.content.DialogInterface.OnCancelListener {

	private EditCardActivity activity;

	EditCardFinishListener(final EditCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
