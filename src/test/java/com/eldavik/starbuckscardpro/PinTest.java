/*
 * Robolectric tests of choosing, checking and removing the unlock PIN from the settings screen.
 * Turning on require_pin opens PinActivity, which stores the confirmed PIN under unlock_pin. While
 * a PIN is stored, the barcode and reload screens first open CheckPinActivity. Turning the setting
 * off also asks for the PIN before the stored value is cleared.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/**
	 * The array is indexed by digit value, so enter maps each character through digit - '0'.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
		R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	private SettingsActivity settings;
	private CheckBoxPreference requirePin;
	private long cardId;

	@Before
	public void setUp() {
		Ui.paid();
		cardId = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		settings = Ui.start(SettingsActivity.class, new Intent());
		requirePin = (CheckBoxPreference) settings.findPreference("require_pin");
	}

	private static void enter(Activity pad, String pin) {
		for (char digit : pin.toCharArray()) {
			pad.findViewById(DIGITS[digit - '0']).performClick();
		}
		pad.findViewById(R.id.ok).performClick();
	}

	private <T extends Activity> T opened(Activity from, Class<T> screen) {
		return Ui.start(screen, shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	private String storedPin() {
		return PreferenceManager.getDefaultSharedPreferences(settings).getString("unlock_pin", null);
	}

	private void choosePin() {
		Ui.change(settings, "require_pin", true);
		final PinActivity choose = opened(settings, PinActivity.class);
		enter(choose, "1234");
		// The first entry only asks for confirmation. A different second entry restarts at the
		// choose step and stores nothing.
		assertEquals(settings.getString(R.string.pin_confirm), Ui.text(choose, R.id.text1));
		enter(choose, "1235");
		assertEquals(settings.getString(R.string.error_pin_no_match), ShadowToast.getTextOfLatestToast());
		assertEquals(settings.getString(R.string.pin_choose), Ui.text(choose, R.id.text1));
		assertNull(storedPin());
		// Two matching entries finish the screen, and its result leaves the preference checked.
		enter(choose, "1234");
		enter(choose, "1234");
		assertTrue(choose.isFinishing());
		Ui.returnResult(settings, choose);
		assertTrue(requirePin.isChecked());
	}

	@Test
	public void aChosenPinGuardsBarcodeAndReloadUntilRemoved() {
		choosePin();

		final BarcodeActivity barcode = Ui.start(BarcodeActivity.class, new Intent().putExtra("_id", cardId));
		final CheckPinActivity check = opened(barcode, CheckPinActivity.class);
		enter(check, "9999");
		assertEquals(settings.getString(R.string.error_pin_no_match), ShadowToast.getTextOfLatestToast());
		// A wrong PIN clears the field and disables OK until digits are typed again.
		assertEquals("", Ui.text(check, R.id.pin));
		assertFalse(check.findViewById(R.id.ok).isEnabled());
		enter(check, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		Ui.returnResult(barcode, check);
		assertFalse(barcode.isFinishing());

		final ReloadActivity reload = Ui.start(ReloadActivity.class, new Intent().putExtra("_id", cardId));
		// Cancelling the check closes the reload screen too.
		final CheckPinActivity cancelled = opened(reload, CheckPinActivity.class);
		cancelled.findViewById(R.id.cancel).performClick();
		Ui.returnResult(reload, cancelled);
		assertTrue(reload.isFinishing());

		Ui.change(settings, "require_pin", false);
		// Switching require_pin off asks for the current PIN; a correct one unchecks the
		// preference and removes the stored hash.
		final CheckPinActivity remove = opened(settings, CheckPinActivity.class);
		enter(remove, "1234");
		Ui.returnResult(settings, remove);
		assertFalse(requirePin.isChecked());
		assertNull(storedPin());
	}
}
