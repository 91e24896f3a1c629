package com.eldavik.starbuckscardpro.findstarbucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eldavik.starbuckscardpro.MainActivity;
import com.eldavik.starbuckscardpro.R;
import com.eldavik.starbuckscardpro.Ui;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class FindStoresTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Ui.paid();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(main).getNextStartedActivity();
	}

	private Intent find(boolean useMapsApp) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("store_locator", useMapsApp).commit();
		main.findViewById(R.id.btnFind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static StoreOverlay stores(FindStarbucksActivity screen) {
		final List<Overlay> overlays = ((MapView) screen.findViewById(R.id.mapview)).getOverlays();
		return (StoreOverlay) overlays.get(overlays.size() - 1);
	}

	private static List<String> names(FindStarbucksActivity screen) {
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < stores(screen).size(); i++) {
			names.add(stores(screen).getItem(i).getTitle());
		}
		return names;
	}

	private static void tick(FindStarbucksActivity screen, String filter) {
		final ViewGroup filters = (ViewGroup) screen.findViewById(R.id.drawer).findViewById(R.id.filters);
		for (int i = 0; i < filters.getChildCount(); i++) {
			if (((CheckBox) filters.getChildAt(i)).getText().toString().equals(filter)) filters.getChildAt(i).performClick();
		}
	}

	private static void search(FindStarbucksActivity screen, String place) {
		screen.findViewById(R.id.ab_action2).performClick();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(place);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withTheMapsAppSettingFindOpensAGeoSearch() {
		assertEquals("geo:0,0?q=Starbucks", find(true).getData().toString());
	}

	@Test
	public void mapShowsNearbyStoresFiltersSearchesAndOpensAStore() {
		final Intent intent = find(false);
		assertEquals(FindStarbucksActivity.class.getName(), intent.getComponent().getClassName());
		final FindStarbucksActivity screen = Robolectric.buildActivity(FindStarbucksActivity.class, intent).setup().get();
		// My location before any fix: the search fails and says so instead of waiting for ever.
		screen.findViewById(R.id.ab_action1).performClick();
		Ui.waitFor(() -> "Unable to find Starbucks near you. Try again later.".equals(Ui.message(Ui.dialog())));
		assertFalse(screen.progressDialog.isShowing());
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.6097);
		here.setLongitude(-122.3422);
		shadowOf((LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1st & Pike", names(screen).get(0));
		assertEquals(6, names(screen).size());
		assertEquals("0.1 mi", ((StoreOverlayItem) stores(screen).getItem(0)).getDistance());
		final int closed = names(screen).indexOf("Union Station");
		assertNotNull(stores(screen).getItem(closed).getMarker(0));
		assertNull(stores(screen).getItem(0).getMarker(0));

		tick(screen, "Drive-Thru");
		assertEquals(List.of("Westlake Drive-Thru", "Capitol Hill", "Lloyd Center Drive-Thru"), names(screen));
		tick(screen, "Drive-Thru");
		assertEquals(6, names(screen).size());

		search(screen, "Atlantis");
		Ui.waitFor(() -> "Unable to find Starbucks near that location.".equals(Ui.message(Ui.dialog())));
		assertFalse(screen.progressDialog.isShowing());
		assertEquals("1st & Pike", names(screen).get(0));
		final JSONArray shown = screen.stores;
		// The search runs off the main thread: while the site is busy the screen goes on unchanged.
		synchronized (WebStandIn.class) {
			search(screen, "Pioneer Square, Portland");
			assertSame(shown, screen.stores);
		}
		Ui.waitFor(() -> names(screen).get(0).equals("Pioneer Square"));

		stores(screen).onTap(stores(screen).getItem(0).getPoint(), (MapView) screen.findViewById(R.id.mapview));
		final Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("data").contains("\"StoreNumber\":\"2001\""));
	}

	@Test
	public void shortcutRequestReturnsTheStoreLocatorShortcut() {
		final FindStarbucksActivity screen = Robolectric.buildActivity(FindStarbucksActivity.class,
			new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Store Locator", shadowOf(screen).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(screen.isFinishing());
	}
}
