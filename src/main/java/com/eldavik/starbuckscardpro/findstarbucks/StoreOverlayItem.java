package com.eldavik.starbuckscardpro.findstarbucks;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An extension to the OverlayItem class for Starbucks stores. These have their
 * opening hours, distance and JSON attached.
 * 
 */
public final class StoreOverlayItem extends OverlayItem {

	/**
	 * hours may be null. distance and storeJson stay null until their setters are called.
	 */
	private String hours = null;
	private String storeJson = null;
	private String distance = null;

	/**
	 * Unlike OverlayItem's constructor, hours come between title and snippet.
	 */
	public StoreOverlayItem(GeoPoint point, String title, String hours, String snippet) {
		super(point, title, snippet);
		this.hours = hours;
	}

	public String getHours() {
		return this.hours;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return this.distance;
	}	
	
	public void setStoreJson(String storeJson) {
		this.storeJson = storeJson;
	}

	public String getStoreJson() {
		return this.storeJson;
	}
}
