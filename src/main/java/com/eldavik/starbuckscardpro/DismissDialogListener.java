/*
 * Button listener that only dismisses its dialog; unlike cancel, dismissal does not fire the
 * dialog's OnCancelListener.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	private ReloadActivity activity;
	
	DismissDialogListener(final ReloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
