package com.eldavik.starbuckscardpro.findstarbucks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.R;
import com.eldavik.starbuckscardpro.Ui;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

	@Before
	public void setUp() {
		Ui.paid();
	}

	/** A store as the map passes it: the locator's JSON for that store. */
	private static StoreDetailActivity open(String storeNumber) throws Exception {
		final JSONArray stores = new JSONArray(new String(WebStandIn.answer("GET",
			"http://www.starbucks.com/api/location.ashx?lat=47.6097&long=-122.3422&limit=20", null, null).body, StandardCharsets.UTF_8));
		for (int i = 0; i < stores.length(); i++) {
			final JSONObject store = stores.getJSONObject(i);
			if (store.getString("StoreNumber").equals(storeNumber)) {
				final StoreDetailActivity screen = Robolectric.buildActivity(StoreDetailActivity.class,
					new Intent().putExtra("data", store.toString())).setup().get();
				Ui.waitFor(() -> !screen.commentLines[0].startsWith("Loading"));
				return screen;
			}
		}
		throw new AssertionError(storeNumber);
	}

	private static void comment(StoreDetailActivity screen, String name, String text) {
		final ExpandableListAdapter adapter = screen.listView.getExpandableListAdapter();
		adapter.getChildView(2, adapter.getChildrenCount(2) - 1, true, null, screen.listView).findViewById(R.id.btn_new_comment).performClick();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.name)).setText(name);
		((TextView) dialog.findViewById(R.id.comment)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void storeShowsItsDetailsAndTakesComments() throws Exception {
		final StoreDetailActivity screen = open("1001");
		assertEquals("1st & Pike #1001", ((TextView) screen.findViewById(R.id.ab_title)).getText().toString());
		assertEquals("1912 Pike Pl \nSeattle, WA 98101", ((TextView) screen.findViewById(R.id.address)).getText().toString());
		assertEquals(7, screen.hoursLines.length);
		assertEquals(new SimpleDateFormat("EEE").format(new Date()) + ": 00:00 - 23:59", screen.hoursLines[0]);
		assertArrayEquals(new String[] { "Starbucks Card Mobile", "Wireless Hotspot", "Oven-warmed Food" }, screen.serviceLines);
		assertArrayEquals(new String[] { "There are no comments for this store", "" }, screen.commentLines);

		comment(screen, "Pat", "Great coffee");
		Ui.waitFor(() -> screen.commentLines.length == 2 && screen.commentLines[0].startsWith("Great coffee"));
		assertEquals("Thank you, your comment has been added.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(screen.commentLines[0].endsWith("\tPat"));
		comment(screen, "", "Friendly baristas");
		Ui.waitFor(() -> screen.commentLines.length == 3);
		assertTrue(screen.commentLines[1].endsWith("\tAnonymous"));
		comment(screen, "Pat", "   ");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, screen.commentLines.length);

		screen.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:(206) 555-0101", shadowOf(screen).getNextStartedActivity().getData().toString());
		screen.findViewById(R.id.btn_navigate).performClick();
		assertEquals("google.navigation:q=47.6094,-122.341", shadowOf(screen).getNextStartedActivity().getData().toString());
		screen.findViewById(R.id.address).performLongClick();
		assertEquals("1912 Pike Pl \nSeattle, WA 98101",
			((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		screen.findViewById(R.id.btn_checkin).performClick();
		Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("http://m.foursquare.com/checkin?vid=v1001", shadowOf(screen).getNextStartedActivity().getData().toString());
	}

	@Test
	public void storeWithoutPhoneOrNearbyVenueSaysSo() throws Exception {
		final StoreDetailActivity screen = open("1003");
		assertFalse(screen.findViewById(R.id.btn_call).isEnabled());
		screen.findViewById(R.id.btn_checkin).performClick();
		Ui.waitFor(() -> "Unable to determine venue.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void badStoreDataIsRefused() {
		final StoreDetailActivity screen = Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("data", "{oops")).create().get();
		assertEquals("Invalid store data", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
