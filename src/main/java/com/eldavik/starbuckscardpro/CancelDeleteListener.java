/*
 * Button listener that cancels its dialog rather than dismissing it, so an OnCancelListener on the
 * dialog also runs.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class CancelDeleteListener implements android.content.DialogInterface.OnClickListener {
	
	private DeleteCardClickListener myHolder;
	
	CancelDeleteListener(final DeleteCardClickListener holder) {
		myHolder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
