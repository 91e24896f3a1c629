/*
 * When the dialog is cancelled, sets the edit activity's result to RESULT_CANCELED and closes the
 * activity, so the caller sees a cancellation.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.DialogInterface;

final class EditCardCancelListener implements android.content.DialogInterface.OnCancelListener {
	
	private EditCardActivity activity;

	EditCardCancelListener(final EditCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
