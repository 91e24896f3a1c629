package com.eldavik.starbuckscardpro.findstarbucks;

import android.view.View;

final class UseLastFixListener implements View.OnClickListener {

	private FindStarbucksActivity activity;

	UseLastFixListener(FindStarbucksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.animateToLocation(activity.myLocationOverlay.getLastFix());
		// The map is centred on the last fix first. Then firstFixThread's body runs on a thread of
		// its own, off the UI thread.
		new Thread(activity.firstFixThread).start();
	}
}
