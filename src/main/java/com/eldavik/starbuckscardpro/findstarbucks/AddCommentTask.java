/*
 * Posts a user comment about a store to the card API in the background and reports the outcome.
 * onPreExecute reads the saved guid from the activity's preferences on the UI thread.
 * doInBackground sends the user name, text and tag with that id and the activity's API key.
 * onPostExecute then shows a thanks or error dialog, and on success it also starts a
 * CommentsLoader for activity.storeNumber so the comment list is reloaded.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASyncTask to add a comment on a given store
 *
 */
final class AddCommentTask extends AsyncTask {
	
	private StoreDetailActivity activity;
	
	/**
	 * Set in onPreExecute before doInBackground runs; it is null when no "guid" preference is
	 * stored.
	 */
	private String guid;
	
	AddCommentTask(StoreDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		// Callers must pass a String[] to execute, ordered user name, text, tag; separate
		// arguments would arrive as an Object[] and this cast would throw.
		return addNote((String[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		// addNote returns a non-null Boolean on each path that returns, so the unboxing in the
		// test below always has a value.
		Boolean success = (Boolean) result;
		super.onPostExecute(success);
		if (success) {
			new AlertDialog.Builder(activity)
				.setMessage("Thank you, your comment has been added.")
				.setPositiveButton(android.R.string.ok, new CommentAddedDismissListener(this))
				.show();
			
			// reload comments
			new CommentsLoader(activity).execute(new String[]{activity.storeNumber});
		}
		else {
			new AlertDialog.Builder(activity)
				.setMessage("Sorry, there was an error adding your comment.")
				.setPositiveButton(android.R.string.ok, new CommentFailedDismissListener(this))
				.show();	
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Read here on the UI thread so that addNote has the id before it builds the request.
		guid = activity.preferences.getString("guid", null);
	}

	/**
	 * Add a comment to a given store.
	 * @param params user name, comment text and store tag
	 * @return true if the comment was added, false otherwise
	 */
	private Boolean addNote(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
        
        // Register to handle SSL
        ClientConnectionManager connectionManager = httpClient.getConnectionManager();
        HttpParams httpparams = httpClient.getParams();
        SchemeRegistry reg = connectionManager.getSchemeRegistry();
        reg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Builds a second client around a ThreadSafeClientConnManager that uses the first client's
        // params and the registry that now holds https on port 443; the first client only supplies
        // these.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpparams, reg), httpparams);
        
        // Each value is URL-encoded on its own: params[2] is the tag, params[1] the text and
        // params[0] the user name. For example, a text of "great coffee" is sent as great+coffee.
        String url = "https://www.cardapp.example/coffee-card/api/?" +
        		"method=notes.addNote" +
        		"&tag=" + URLEncoder.encode(params[2]) +
        		"&text=" + URLEncoder.encode(params[1]) +
        		"&userid=" + URLEncoder.encode(guid) +
        		"&username=" + URLEncoder.encode(params[0]) +
        		"&api_key=" + URLEncoder.encode(activity.apiKey);
        HttpGet httpGetRequest = new HttpGet(url);
        
        JSONObject result;
        try {
			HttpResponse response = httpClient.execute(httpGetRequest);
			// The body is decoded as UTF-8 and parsed as a JSON object; a reply that is not an
			// object throws JSONException and ends in false.
			result = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
			
			// If the status was "Success" return true
			String status = result.getString("STATUS");
            // Any STATUS other than exactly "Success" falls through to false. A missing STATUS key
            // throws JSONException, which also ends in false.
            if (status.equals("Success")) {
            	return true;
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Reached on every failure path: each caught exception is printed and then mapped to
        // false.
        return false;
	}
}
