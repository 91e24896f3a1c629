/*
 * Closes the dialog that reports a failed call intent by cancelling it when OK is pressed.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CallErrorCancelListener implements DialogInterface.OnClickListener {

	private CallStoreListener listener;
	
	CallErrorCancelListener(CallStoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}	
}
