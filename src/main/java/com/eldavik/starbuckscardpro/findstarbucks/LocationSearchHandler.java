package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.SlidingDrawer;

import com.eldavik.starbuckscardpro.R;
import com.google.android.maps.GeoPoint;

/**
 * Handler that updates the map when the query for nearby starbucks returns
 * successfully.
 * 
 */
final class LocationSearchHandler extends Handler {

	private FindStarbucksActivity activity;

	LocationSearchHandler(FindStarbucksActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 0 means the request has started, 1 means activity.stores holds new results and -1 means
		// the search failed. Other codes are ignored.
		switch (msg.what) {
		case 0:
			// The map is centred on the point the search sent, here in the UI thread.
			activity.mapController.setCenter((GeoPoint) msg.obj);
			// This step is all in one thread (the UI thread) so be sure to
			// close the previous progress dialog before opening another one
			activity.progressDialog.dismiss();
			activity.progressDialog = new AlertDialog.Builder(activity)
				.setMessage("Searching for Starbucks...").show();
			break;
		case -1:
			// The search failed: the progress dialog goes and the user is told.
			activity.progressDialog.dismiss();
			new AlertDialog.Builder(activity)
				.setMessage("Unable to find Starbucks near you. Try again later.")
				.setPositiveButton(android.R.string.ok, new NoOpOkListener(activity)).show();
			break;
		case 1:
			// This closes the "Searching..." dialog from case 0, then redraws the markers from
			// activity.stores before opening the drawer.
			activity.progressDialog.dismiss();
			
			SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.drawer);
			activity.refreshStoreMarkers();
			drawer.animateOpen();
			
			break;
		default:
			break;
			// do nothing
		}
	}
}
