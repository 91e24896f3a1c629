/*
 * Stand-in for the maps add-on's MyLocationOverlay (com.google.android.maps), which no registry
 * serves. Its fix comes from the LocationManager's GPS provider; runOnFirstFix's Runnables run once
 * a fix exists.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		enabled = true;
		// GPS only here; the add-on's overlay also listens to the network provider.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		final Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (known != null) {
			onLocationChanged(known);
		}
		// Always true here; the add-on returns false when no provider can be enabled.
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		locationManager.removeUpdates(this);
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		final List<Runnable> waiting = new ArrayList<Runnable>(firstFixRunnables);
		firstFixRunnables.clear();
		for (Runnable runnable : waiting) {
			runnable.run();
		}
	}
}
