/* Stand-in for the maps add-on's MapController (com.google.android.maps): keeps centre and zoom. */
package com.google.android.maps;

public class MapController {

	private GeoPoint center;
	private int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	/**
	 * Kept unclamped, unlike the add-on, which clamps the level.
	 */
	public int setZoom(int level) {
		zoom = level;
		return zoom;
	}
}
