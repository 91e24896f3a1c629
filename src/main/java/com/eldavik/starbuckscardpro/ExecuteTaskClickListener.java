/*
 * Each click builds and executes a new ReloadTask for the owner's activity with the stored state,
 * since an AsyncTask runs only once; the task shows progress and the outcome itself.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

/** Reload on the confirmation: sends the reload with the state that was validated. */
final class ExecuteTaskClickListener implements DialogInterface.OnClickListener {
	
	private ReloadClickListener owner;
	private final ReloadState state;
	
	ExecuteTaskClickListener(final ReloadClickListener owner, final ReloadState state) {
		this.owner = owner;
		this.state = state;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		new ReloadTask(owner.activity, state).execute();
	}
}
