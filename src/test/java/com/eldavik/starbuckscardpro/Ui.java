package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;


import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the screens as a user would: start, tap, wait for background work, read what shows. */
public final class Ui {

	public static final String GREEN_CARD = "6010123412341234", GREEN_PIN = "12345678";
	public static final String GOLD_CARD = "6010999988887777", GOLD_PIN = "87654321";

	private Ui() {}

	/** A paid copy: the licence check lets every screen start. */
	public static void paid() {
		Kiwi.setLicensed(true);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the given one asked for last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		final Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return start(screen, shadowOf(from).getNextStartedActivity());
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void returnResult(Activity from, Activity finished) {
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitFor(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a setting, as the preference list would. */
	public static void click(android.preference.PreferenceActivity screen, String key) {
		final android.preference.Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** Changes a setting, as the preference list would: the listener decides whether it sticks. */
	public static void change(android.preference.PreferenceActivity screen, String key, Object value) {
		final android.preference.Preference preference = screen.findPreference(key);
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			if (preference instanceof android.preference.CheckBoxPreference) {
				((android.preference.CheckBoxPreference) preference).setChecked((Boolean) value);
			} else {
				((android.preference.ListPreference) preference).setValue((String) value);
			}
		}
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void type(android.app.Dialog dialog, int id, String value) {
		((TextView) dialog.findViewById(id)).setText(value);
	}

	/** A long-press menu item on the list row with the given id. */
	public static MenuItem contextItem(int itemId, final long rowId) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}

	/** A card row as the add screen stores it. */
	public static long insertCard(String number, String pin, String name, float balance) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("security_code", pin);
		values.put("name", name);
		values.put("balance", balance);
		values.put("last_update", "12/1/2026 8:15:30 AM");
		return new CardDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("cards", null, values);
	}
}
