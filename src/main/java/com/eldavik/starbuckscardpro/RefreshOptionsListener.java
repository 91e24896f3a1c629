/*
 * Button listener that calls refresh() on the activity held by its RefreshPrompt, whatever button
 * it is attached to.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class RefreshOptionsListener implements android.content.DialogInterface.OnClickListener {
	
	private RefreshPrompt holder;
	
	RefreshOptionsListener(final RefreshPrompt holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		holder.activity.refresh();
	}
}
