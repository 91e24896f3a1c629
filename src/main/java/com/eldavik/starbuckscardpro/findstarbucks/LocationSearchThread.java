package com.eldavik.starbuckscardpro.findstarbucks;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * This thread performs the search for Starbucks near the user's current
 * location.
 * 
 */
final class LocationSearchThread extends Thread {

	private FindStarbucksActivity activity;

	LocationSearchThread(FindStarbucksActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// getMyLocation gives null before the first fix. The query parameters then throw, and
			// the catch below reports it.
			GeoPoint here = activity.myLocationOverlay.getMyLocation();
	
			// Set up query parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// E6 values are microdegrees, for example 51507400 / 1E6 = 51.5074.
			params.add(new BasicNameValuePair("lat", String.valueOf(here.getLatitudeE6() / 1E6)));
			params.add(new BasicNameValuePair("long", String.valueOf(here.getLongitudeE6() / 1E6)));
			params.add(new BasicNameValuePair("limit", String.valueOf(20)));
			params.add(new BasicNameValuePair("open24x7", String.valueOf(false)));
			params.add(new BasicNameValuePair("venueTypeFilter", null));
			params.add(new BasicNameValuePair("features", null));
			
			// Message 0 is sent before the request so the handler can show "Searching..." while it
			// runs; it carries the point, which the handler centres the map on in the UI thread.
			activity.updateHandler.obtainMessage(0, here).sendToTarget();
	
			// Perform HTTP GET request
			String url = "http://www.starbucks.com/api/location.ashx?" + URLEncodedUtils.format(params, "utf-8");
			HttpGet httpGetRequest = new HttpGet(url);
			httpGetRequest.addHeader("X-Requested-With", "XMLHttpRequest");
			HttpClient httpClient = new DefaultHttpClient();
			// The body must be a top-level JSON array. stores is replaced before message 1 tells
			// the handler to redraw.
			activity.stores = new JSONArray(httpClient.execute(httpGetRequest, new BasicResponseHandler()));
			activity.updateHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			activity.updateHandler.sendEmptyMessage(-1);
		}
	}

}
