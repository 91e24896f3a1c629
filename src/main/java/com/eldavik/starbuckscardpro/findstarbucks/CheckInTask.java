/*
 * Finds a nearby venue id from a lat/lon string and opens the check-in page for it. onPreExecute
 * shows a progress dialog, and doInBackground runs the static findVenueId off the UI thread.
 * onPostExecute closes the dialog and picks one of three outcomes from the result: null means the
 * request or parsing failed, "unknown" means no matching venue was found, and any other string is
 * a venue id that is put into the check-in URL. Each failure shows an alert with its own dismiss
 * listener.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to look up the user's current Foursquare venue id and run the
 * Foursquare check-in activity.
 * 
 */
public final class CheckInTask extends AsyncTask {
	
	// Dialog to show while it's thinking
	private ProgressDialog progressDialog = null;
	
	// Some context to pass to other dialogs
	private Context context;
	
	/**
	 * cstor.
	 */
	public CheckInTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		// Only the first string of the String[] given to execute is used.
		return findVenueId(((String[]) args)[0]);
	}
	

	@Override
	protected void onPostExecute(Object result) {
		String vid = (String) result;
		super.onPostExecute(vid);
		// The null and isShowing checks keep dismiss from running on a dialog that was never
		// created or is no longer shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Tested before equals, because null is the error result and calling equals on it would
		// throw.
		if (vid == null) {
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Check-in failed")
				.setMessage("Error communicating with Foursquare. Try again later.")
				.setPositiveButton(android.R.string.ok, new CheckInErrorCancelListener(this))
				.show();
		}
		else if (vid.equals("unknown")) {
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Check-in failed")
				.setMessage("Unable to determine venue.")
				.setPositiveButton(android.R.string.ok, new CheckInUnknownCancelListener(this))
				.show();
		}
		else {
			try {
				// Sent as ACTION_VIEW so any app that handles this http link can take it; if none
				// does, startActivity throws and the catch below shows an alert.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.foursquare.com/checkin?vid=" + vid));
				context.startActivity(intent);
			}
			catch (Exception ex) {
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Unable to start activity")
				.setMessage("No applications to handle intent")
				.setPositiveButton(android.R.string.ok, new CheckInStartErrorCancelListener(this))
				.show();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Please wait...");
		progressDialog.setMessage("Looking up venue...");
		progressDialog.show();
	}

	/**
	 * Look up the user's current venue id.
	 * @param latLon The lat/lon
	 * @return The venue id, "unknown" if it couldn't be found, or null on error
	 */
	private static String findVenueId(String latLon) {
	       try {
	            // Starts as "unknown" so a list with no matching entry returns that value instead
	            // of null.
	            String venueId = "unknown";
	            
	            HttpClient httpClient = new DefaultHttpClient();
	            
	            // Register to handle SSL
	            ClientConnectionManager connectionManager = httpClient.getConnectionManager();
	            HttpParams params = httpClient.getParams();
	            SchemeRegistry reg = connectionManager.getSchemeRegistry();
	            reg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	            // As in AddCommentTask, https on port 443 is registered in the first client's
	            // scheme registry, and a second client with a ThreadSafeClientConnManager over
	            // that registry and the same params makes the request.
	            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, reg), params);
	            
	            // Query parameters
	            List<NameValuePair> query = new ArrayList<NameValuePair>();
	            // latLon is sent unchanged as ll, and URLEncodedUtils.format encodes it, so a
	            // comma becomes %2C.
	            query.add(new BasicNameValuePair("ll", latLon));
	            query.add(new BasicNameValuePair("query", "Starbucks"));
	            query.add(new BasicNameValuePair("intent", "checkin"));
	            query.add(new BasicNameValuePair("client_id", "YOUR_FOURSQUARE_CLIENT_ID"));
	            query.add(new BasicNameValuePair("client_secret", "YOUR_FOURSQUARE_CLIENT_SECRET"));

	            // Perform request
	            String url = "https://api.foursquare.com/v2/venues/search?" + URLEncodedUtils.format(query, "utf-8");
	            HttpGet httpGetRequest = new HttpGet(url);
	            // BasicResponseHandler throws for a status of 300 or more, which lands in the
	            // final catch and yields null.
	            JSONObject response = new JSONObject(httpClient.execute(httpGetRequest, new BasicResponseHandler()));
	            
	            // Results
	            JSONObject venues = response.getJSONObject("response");
	            JSONArray groups = venues.getJSONArray("groups");
	            // Only the first group is searched; a reply with no groups throws and yields null.
	            JSONObject group = groups.getJSONObject(0);
	            JSONArray items = group.getJSONArray("items");
	            
	            // An empty item list fails here. AssertionFailedError is an Error, not an
	            // Exception, so it reaches its own catch clause and the method returns "unknown".
	            Assert.assertTrue(items.length() > 0);
	            
	            // Iterate through each found venue and pick the first Starbucks within a distance of 200
	            for (int i = 0, itemsLength = items.length(); i <= itemsLength; i++) {
	                // Items that lack a location, name or distance throw inside the inner try and
	                // are passed over.
	                JSONObject item;
					try {
						item = items.getJSONObject(i);
		                JSONObject location = item.getJSONObject("location");
		                String name = item.getString("name").trim().toLowerCase();
		                long distance = location.getLong("distance");
		                // A match needs the trimmed, lowercased name to equal the literal exactly
		                // and the distance to be under 200. A name with extra spaces or capitals
		                // still matches; a longer name, or a distance of exactly 200, does not.
		                // The first match stops the loop.
		                if (name.equals("starbucks") && (distance < 200)) {
		                	venueId = item.getString("id");
		                	break;
		                }
					} catch (Exception e) {
						//비정상적인 값은 무시하고 찾는다.
					}
	            }
	            return venueId;
	        } catch (AssertionFailedError e) {
	            // The assertion above fails on an empty item list: no venue there to check in to.
	            return "unknown";
	        } catch (Exception e){
	            // Any other failure, whether from the network or from JSON, returns null, which
	            // onPostExecute reports as a communication error.
	            return null;
	        }
	}

}
