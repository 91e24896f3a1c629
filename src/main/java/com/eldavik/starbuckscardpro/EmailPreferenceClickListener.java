/*
 * Fires an ACTION_SENDTO intent with a mailto address and a subject of the app name plus "
 * feedback"; a mailto URI with this action matches only mail apps. When none is installed,
 * startActivity throws ActivityNotFoundException and an error dialog with an OK button appears
 * instead. The click counts as handled either way.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Feedback: opens a mail to the developer, or says that nothing on the device can send it. */
final class EmailPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	private SettingsActivity activity;
	
	EmailPreferenceClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@developer.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error)
				.setMessage("No application can send e-mail.")
				.setPositiveButton(android.R.string.ok, new DismissAlertListener(this))
				.show();
		}
		return true;
	}
}
