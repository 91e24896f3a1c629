/*
 * Click listener that opens CardDetailActivity for this screen's cardId under BaseColumns._ID. It
 * clears any activities above an existing CardDetailActivity in the task.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.provider.BaseColumns;
import android.view.View;

final class ReloadToCardListener implements View.OnClickListener {

	private ReloadActivity activity;
	
	ReloadToCardListener(final ReloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), CardDetailActivity.class)
			.putExtra(BaseColumns._ID, activity.cardId)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
