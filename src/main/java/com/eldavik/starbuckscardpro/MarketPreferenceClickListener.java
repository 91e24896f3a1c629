/*
 * Opens this app's store listing when a settings preference is clicked, and shows an error dialog
 * instead when no installed app handles the market link.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Upgrade: opens the app's page in the app store, or says that no store app is installed. */
final class MarketPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	private SettingsActivity activity;
	
	MarketPreferenceClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		try {
			// Without an app that handles market: URIs, startActivity throws
			// ActivityNotFoundException, which is caught below.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (final ActivityNotFoundException e) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error)
				.setMessage("No app store is installed.")
				.setPositiveButton(android.R.string.ok, new NoMarketDismissListener(this))
				.show();
		}
		// True tells the preference framework the click was handled, whether the store opened or
		// the dialog showed.
		return true;
	}
}
