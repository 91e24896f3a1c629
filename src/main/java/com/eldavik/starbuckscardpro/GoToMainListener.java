/*
 * Button listener that leaves the current activity and opens MainActivity.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;
import android.content.Intent;

final class GoToMainListener implements android.content.DialogInterface.OnClickListener {
	
	private ThemeChangeListener holder;
	
	GoToMainListener(final ThemeChangeListener holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Close this activity and go back to the main activity
		final Intent next = new Intent(holder.activity.getApplicationContext(), MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the task
		// instead of stacking another copy on top.
		next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// finish() only schedules the close, so startActivity can still be called on the same
		// activity on the next line.
		holder.activity.finish();
		holder.activity.startActivity(next);
	}
}
