/*
 * Button listener that cancels its dialog; cancel also fires any OnCancelListener set on that
 * dialog.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class CancelConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	private ThemeChangeListener holder;
	
	CancelConfirmListener(final ThemeChangeListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
