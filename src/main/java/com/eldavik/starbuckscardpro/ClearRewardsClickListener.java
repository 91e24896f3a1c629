/*
 * A null where clause deletes every rewards row, not just the shown one; RESULT_OK, set before
 * finish so it is delivered, tells the caller the stored rewards changed.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.DialogInterface;

/** Logout: forgets the rewards account and closes the account screen with RESULT_OK. */
final class ClearRewardsClickListener implements DialogInterface.OnClickListener {
	
	private MyAccountActivity activity;
	
	ClearRewardsClickListener(final MyAccountActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.database.delete("rewards", null, null);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
