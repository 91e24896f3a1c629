/*
 * Starts a CheckInTask when pressed, passing the address view's tag as the task's single lat/lon
 * argument. The tag must be set, because toString on a null tag throws.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.view.View;
import android.widget.TextView;

final class CheckInClickListener implements View.OnClickListener {

	private StoreDetailActivity activity;
	private final TextView addressView;

	CheckInClickListener(StoreDetailActivity activity, TextView addressView) {
		this.activity = activity;
		this.addressView = addressView;
	}

	@Override
	public void onClick(View v) {
		new CheckInTask(activity).execute(new String[]{addressView.getTag().toString()});
	}

}
