/*
 * Checks how the list screen starts on both sides of the licence check, which the tests set
 * through Kiwi.setLicensed. When licensed with no cards, it opens the add screen at once and shows
 * the rewards prompt. When unlicensed, it finishes during create and shows a "Not licensed"
 * dialog.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.android.Kiwi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void emptyCardListOpensTheAddScreen() {
		Kiwi.setLicensed(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		final Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EditCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Login to see your rewards", ((android.widget.TextView) main.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void unpaidStartIsRefused() {
		Kiwi.setLicensed(false);
		// Only create is run, because the screen is expected to finish before it would start.
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(controller.get().isFinishing());
		assertEquals("Not licensed", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
