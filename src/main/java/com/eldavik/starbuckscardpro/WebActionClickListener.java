/*
 * Fires an ACTION_VIEW intent for the website's reload URL, so the user can reload in a browser
 * instead of through ReloadTask's form.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The www action of the reload screen: opens the card website's reload page in a browser. */
final class WebActionClickListener implements View.OnClickListener {
	
	private ReloadActivity activity;
	
	WebActionClickListener(final ReloadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.starbucks.com/card/reload")));
	}
}
