/*
 * Click listener that gathers the reload form into a ReloadState and, only if validateForm accepts
 * it, shows a confirmation dialog before anything runs.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	
	final ReloadActivity activity;
	
	ReloadClickListener(final ReloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final ReloadState state = new ReloadState(activity);
		
		if (activity.validateForm(state)) {
			/* Now ask the user if they're sure they want to reload the card */
			
			final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
			dlg.setTitle(R.string.info_reload_confirm_title);
			// The message shows the amount, the card number and the last four characters of the
			// expiry field, so the expiry must have at least four characters.
			dlg.setMessage(activity.getString(R.string.info_reload_confirm, Integer.valueOf(state.amount), state.cardNumber,
				state.expiry.substring(state.expiry.length() - 4)));
			dlg.setPositiveButton("Reload", new ExecuteTaskClickListener(this, state));
			dlg.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
			dlg.show();
		}
	}
}
