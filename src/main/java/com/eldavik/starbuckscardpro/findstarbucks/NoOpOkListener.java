/*
 * An OK handler that does nothing, used by the search handlers' error alerts; the button click
 * alone closes the alert.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class NoOpOkListener implements DialogInterface.OnClickListener {

	private FindStarbucksActivity activity;

	NoOpOkListener(FindStarbucksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
