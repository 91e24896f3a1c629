/*
 * Button listener whose click does nothing itself; an AlertDialog button still closes its dialog
 * after the listener returns.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class EditCardNoOpListener implements android.content.DialogInterface.OnClickListener {
	
	private EditCardActivity activity;
	
	EditCardNoOpListener(final EditCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Do nothing
	}
}
