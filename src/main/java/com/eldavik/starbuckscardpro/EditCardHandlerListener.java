/*
 * Button listener that sends the edit activity's handler an empty message with what 0, the same
 * message BalanceCheckThread sends on failure.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class EditCardHandlerListener implements DialogInterface.OnClickListener {

	private EditCardActivity activity;
	
	EditCardHandlerListener(final EditCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.handler.sendEmptyMessage(0);
	}
}
