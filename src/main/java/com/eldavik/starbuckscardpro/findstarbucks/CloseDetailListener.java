/*
 * Finishes the store detail activity when the view is clicked, which closes the detail screen.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.view.View;

final class CloseDetailListener implements View.OnClickListener {
	
	private StoreDetailActivity activity;

	CloseDetailListener(StoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
