/*
 * Robolectric tests of the rewards login, reached from the main screen's message view. A wrong
 * password shows a toast and keeps the login dialog open. A correct one finishes the account
 * screen, and after the main screen resumes it shows the level, star count and star image. Opening
 * the account from settings shows the stored credentials, and the neutral button logs out and
 * brings the prompt back.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() {
		Ui.paid();
		Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		main = mainController.get();
	}

	/**
	 * While no one is logged in, clicking the message opens the account screen for a result.
	 */
	private MyAccountActivity openAccount() {
		main.findViewById(R.id.message).performClick();
		return Ui.start(MyAccountActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
	}

	private static void logIn(MyAccountActivity account, String username, String password) {
		final AlertDialog login = Ui.dialog();
		Ui.type(login, R.id.username, username);
		Ui.type(login, R.id.password, password);
		Ui.press(login, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Waits for the asynchronous login to finish the account screen, hands its result back and
	 * reloads the main screen.
	 */
	private void finishInto(MyAccountActivity account) {
		Ui.waitFor(account::isFinishing);
		Ui.returnResult(main, account);
		mainController.pause().resume();
	}

	@Test
	public void loginShowsTheRewardsHeaderAndLogoutRemovesIt() {
		MyAccountActivity account = openAccount();
		logIn(account, "gold@example.com", "wrong");
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign-in failed"));
		assertTrue(Ui.dialog().isShowing());
		logIn(account, "gold@example.com", "goldpass");
		finishInto(account);
		assertEquals("Gold Level", Ui.text(main, R.id.level));
		assertEquals("7", Ui.text(main, R.id.stars));
		assertEquals(R.drawable.star_gold, shadowOf(((ImageView) main.findViewById(R.id.star)).getDrawable()).getCreatedFromResId());

		// Once logged in, the same click starts an intent that carries the share intent in
		// EXTRA_INTENT.
		main.findViewById(R.id.message).performClick();
		final Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("earned 8 Star(s)"));

		final SettingsActivity settings = Ui.start(SettingsActivity.class, new Intent());
		assertEquals("Logged in as gold@example.com", settings.findPreference("account").getSummary().toString());
		Ui.click(settings, "account");
		account = Ui.start(MyAccountActivity.class, shadowOf(settings).peekNextStartedActivityForResult().intent);
		final AlertDialog again = Ui.dialog();
		// The login dialog opened from settings is prefilled with the stored credentials.
		assertEquals("gold@example.com", ((android.widget.TextView) again.findViewById(R.id.username)).getText().toString());
		assertEquals("goldpass", ((android.widget.TextView) again.findViewById(R.id.password)).getText().toString());
		// The neutral button logs out; after resuming, the level is hidden and the login prompt is
		// back.
		Ui.press(again, DialogInterface.BUTTON_NEUTRAL);
		Ui.waitFor(account::isFinishing);
		mainController.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.level).getVisibility());
		assertEquals(main.getString(R.string.login_for_rewards), Ui.text(main, R.id.message));
	}

	@Test
	public void greenLevelCountsStarsToTheNextLevel() {
		final MyAccountActivity account = openAccount();
		// With no one logged in, the neutral button is hidden.
		assertEquals(View.GONE, Ui.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		logIn(account, "green@example.com", "greenpass");
		finishInto(account);
		assertEquals("Green Level", Ui.text(main, R.id.level));
		// A green-level account gets the green star image and its own star count.
		assertEquals("12", Ui.text(main, R.id.stars));
		assertEquals(R.drawable.star_green, shadowOf(((ImageView) main.findViewById(R.id.star)).getDrawable()).getCreatedFromResId());
	}
}
