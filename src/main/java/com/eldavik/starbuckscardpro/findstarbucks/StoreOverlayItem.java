package com.eldavik.starbuckscardpro.findstarbucks;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An extension to the OverlayItem class for Starbucks stores. These have an
 * attached Foursquare venue id.
 * 
 */
public final class StoreOverlayItem extends OverlayItem {

	/**
	 * venueId may be null. phone and address stay null until their setters are called.
	 */
	private String venueId = null;
	private String phone = null;
	private String address = null;

	/**
	 * Unlike OverlayItem's constructor, venueId comes between title and snippet.
	 */
	public StoreOverlayItem(GeoPoint point, String title, String venueId, String snippet) {
		super(point, title, snippet);
		this.venueId = venueId;
	}

	public String getVenueId() {
		return this.venueId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return this.address;
	}	
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}
}
