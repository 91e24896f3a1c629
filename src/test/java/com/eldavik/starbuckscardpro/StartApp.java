package com.eldavik.starbuckscardpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would, on Robolectric, and prints what the card list shows. Not
 * part of the test run: README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Kiwi.setLicensed(true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		System.out.println("== " + ((TextView) main.findViewById(R.id.ab_title)).getText());
		System.out.println("Rewards: " + ((TextView) main.findViewById(R.id.message)).getText());
		final ListView cards = main.getListView();
		System.out.println("Cards: " + cards.getAdapter().getCount());
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			final View row = cards.getAdapter().getView(i, null, cards);
			System.out.println("  " + ((TextView) row.findViewById(R.id.text1)).getText() + "  " + ((TextView) row.findViewById(R.id.text2)).getText());
		}
		System.out.println("Buttons: [" + ((Button) main.findViewById(R.id.btnFind)).getText() + "] ["
			+ ((Button) main.findViewById(R.id.btnNotepad)).getText() + "]");
		final Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opened next: " + next.getComponent().getShortClassName());
		}
	}
}
