package com.eldavik.starbuckscardpro.findstarbucks;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Thread to perform the initial query for starbucks stores around a given
 * address or zip code, and use that as the new centre for the map.
 * 
 */
final class AddressSearchThread extends Thread {
	
	private FindStarbucksActivity activity;
	
	AddressSearchThread(FindStarbucksActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Attempt to lookup the location
			Geocoder geocoder = new Geocoder(activity);
			List<Address> addresses;
			try {
				// At most one match is requested.
				addresses = geocoder.getFromLocationName(activity.searchQuery, 1);
				Assert.assertNotNull(addresses);
			}
			catch (Throwable ex) {
				// A geocoder error, or no list at all, reports -1 and stops before any store request.
				activity.refreshHandler.sendEmptyMessage(-1);
				return;
			}
			
			// If the list is empty this throws, and the outer catch reports -1.
			Address address = addresses.get(0);
			
			// Degrees become integer microdegrees, and the cast truncates toward zero: 51.5074
			// becomes 51507400.
			GeoPoint here = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
			// Message 0 goes out before the request so the handler can switch dialogs while it
			// runs; it carries the point, which the handler centres the map on in the UI thread.
			activity.refreshHandler.obtainMessage(0, here).sendToTarget();
	
			// Set up query parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request uses the raw geocoded doubles, not the truncated GeoPoint values.
			params.add(new BasicNameValuePair("lat", String.valueOf(address.getLatitude())));
			params.add(new BasicNameValuePair("long", String.valueOf(address.getLongitude())));
			params.add(new BasicNameValuePair("limit", String.valueOf(20)));
			params.add(new BasicNameValuePair("open24x7", String.valueOf(false)));
			params.add(new BasicNameValuePair("venueTypeFilter", null));
			params.add(new BasicNameValuePair("features", null));
	
			// Perform HTTP GET request
			String url = "http://www.starbucks.com/api/location.ashx?" + URLEncodedUtils.format(params, "utf-8");
			HttpGet httpGetRequest = new HttpGet(url);
			httpGetRequest.addHeader("X-Requested-With", "XMLHttpRequest");
			HttpClient httpClient = new DefaultHttpClient();
			activity.stores = new JSONArray(httpClient.execute(httpGetRequest, new BasicResponseHandler()));
			// Message 1 is sent only after stores has been replaced with the parsed array.
			activity.refreshHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			activity.refreshHandler.sendEmptyMessage(-1);
		}
	}

}
