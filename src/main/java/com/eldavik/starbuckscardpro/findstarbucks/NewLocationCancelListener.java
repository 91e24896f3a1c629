/*
 * Handles Cancel in the new-location dialog by doing nothing, since an AlertDialog closes itself
 * after a button click.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class NewLocationCancelListener implements DialogInterface.OnClickListener {

	private NewLocationClickListener locationDialog;
	
	NewLocationCancelListener(NewLocationClickListener locationDialog) {
		this.locationDialog = locationDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// DO NOTHING
	}
}
