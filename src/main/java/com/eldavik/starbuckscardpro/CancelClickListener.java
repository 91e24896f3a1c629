/*
 * Cancels the dialog it is attached to, which also dismisses it and runs any OnCancelListener set
 * on it.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** Cancel on the reload confirmation: nothing is sent. */
final class CancelClickListener implements DialogInterface.OnClickListener {
	
	private ReloadClickListener owner;
	
	CancelClickListener(final ReloadClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
