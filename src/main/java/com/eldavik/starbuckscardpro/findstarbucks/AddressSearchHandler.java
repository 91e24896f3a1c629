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
final class AddressSearchHandler extends Handler {

	private FindStarbucksActivity activity;

	AddressSearchHandler(FindStarbucksActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// what 0 means the search has started, 1 means the stores are ready and -1 means the search
		// failed. Any other code falls to default and is ignored.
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
				.setMessage("Unable to find Starbucks near that location.")
				.setPositiveButton(android.R.string.ok, new NoOpOkListener(activity)).show();
			break;
		case 1:
			// This closes the dialog opened in case 0, refreshes the markers, then slides the
			// drawer open.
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
