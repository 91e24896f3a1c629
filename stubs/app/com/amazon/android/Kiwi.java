/*
 * Stand-in for the app store's licence library (com.amazon.android.Kiwi), which no registry serves.
 * The app counts as unpaid unless a test's own call to setLicensed says otherwise: an unpaid start
 * shows a "not licensed" dialog and finishes the Activity. The other lifecycle calls do nothing.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

public final class Kiwi {

	private static final int NOT_LICENSED_DIALOG = 0x4b697769;

	private static boolean licensed = false;

	private Kiwi() {}

	/** For tests only: a paid copy starts normally. */
	public static void setLicensed(boolean paid) {
		licensed = paid;
	}

	public static void onCreate(Activity activity, boolean checkLicense) {
		if (checkLicense && !licensed) {
			activity.showDialog(NOT_LICENSED_DIALOG);
			activity.finish();
		}
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		if (id != NOT_LICENSED_DIALOG) {
			return null;
		}
		return new AlertDialog.Builder(activity).setTitle("Not licensed")
			.setMessage("This copy is not licensed. Buy it from the app store to use it.").create();
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity) {}
}
