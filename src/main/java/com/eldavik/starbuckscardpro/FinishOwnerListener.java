package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class FinishOwnerListener implements android.content.DialogInterface.OnClickListener {

	private GenerateBarcodeTask myHolder;
	
	FinishOwnerListener(final GenerateBarcodeTask holder) {
		myHolder = holder;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Any button on the dialog closes the activity held by the GenerateBarcodeTask.
		myHolder.activity.finish();
	}
}
