/*
 * Button listener that dismisses its dialog and does nothing more; any OnDismissListener on that
 * dialog still runs.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissOptionsListener implements android.content.DialogInterface.OnClickListener {
	
	private RefreshPrompt holder;
	
	DismissOptionsListener(final RefreshPrompt holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
