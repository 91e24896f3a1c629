/*
 * Copies the store's address text to the clipboard on a long press and confirms it with a short
 * toast. It uses the older android.text.ClipboardManager and its setText method.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class CopyAddressListener implements View.OnLongClickListener {
	
	private StoreDetailActivity activity;
	private final TextView addressView;

	CopyAddressListener(StoreDetailActivity activity, TextView addressView) {
		this.activity = activity;
		this.addressView = addressView;
	}

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(addressView.getText().toString());
		Toast.makeText(activity, "Address copied to clipboard", Toast.LENGTH_SHORT).show();
		// Returning false leaves the long click unconsumed, so other long-click handling on the
		// view can still run.
		return false;
	}

}
