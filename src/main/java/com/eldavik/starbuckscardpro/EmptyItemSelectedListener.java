/*
 * Selection listener whose callbacks are both empty. Choosing an item or clearing the selection in
 * the adapter view therefore triggers no action.
 */
package com.eldavik.starbuckscardpro;

import android.view.View;
import android.widget.AdapterView;

final class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private ReloadActivity activity;
	
	EmptyItemSelectedListener(final ReloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Do nothing
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Do nothing
	}
}
