/*
 * Background task that fetches a store's notes from a web API over HTTPS and rebuilds the detail
 * screen's expandable list with them. doInBackground hands its string parameters to fetchNotes,
 * which sends the first one as the tag and turns each note into one tab-separated line of text,
 * date and author. onPostExecute runs on the UI thread. It pads the list with a placeholder when
 * it is empty, then adds a trailing empty entry, stores the result in the activity's commentLines
 * and installs a new StoreDetailAdapter over the activity's hours, service and comment lines.
 * Network, parse and JSON errors are printed, and whatever notes were gathered before the error
 * are kept.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.os.AsyncTask;
import android.widget.ExpandableListView;

import com.eldavik.starbuckscardpro.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the comments of a store, up to 100.
 */
final class CommentsLoader extends AsyncTask
{
    /**
     * The task reads the API key from this activity and writes the loaded lines and the new
     * adapter back into its fields.
     */
    private StoreDetailActivity activity;

    /**
     * @param activity reference
     */
    CommentsLoader(final StoreDetailActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Fetch notes from the server.
     * 
     * @param params task parameters
     * @return list of formatted notes, possibly empty
     */
    private ArrayList fetchNotes(final String... params)
    {

        ArrayList notes = new ArrayList();

        // Medium-length date format in the device locale, applied to each note's timestamp.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        ClientConnectionManager clientConnectionManager = defaultHttpClient.getConnectionManager();
        HttpParams httpParams = defaultHttpClient.getParams();
        SchemeRegistry schemeRegistry = clientConnectionManager.getSchemeRegistry();

        // HTTPS on port 443 is registered in the first client's scheme registry, and the
        // thread-safe connection manager built next is given that same registry.
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
                schemeRegistry), httpParams);

        StringBuilder uri = new StringBuilder("https://www.cardapp.example/coffee-card/api/?method=notes.getNotes&tag=");
        // Tag and API key are both URL-encoded with the platform default charset before being
        // joined into the query.
        uri.append(URLEncoder.encode(params[0]));
        uri.append("&api_key=");
        uri.append(URLEncoder.encode(this.activity.apiKey));

        HttpGet httpGet = new HttpGet(uri.toString());
        try
        {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // The body is decoded as UTF-8 and parsed as one JSON object; a malformed body raises
            // JSONException, which is caught below.
            JSONObject jsonObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "utf-8"));

            // Only a STATUS of exactly Success is read further; any other status leaves the list
            // empty.
            if (jsonObject.getString("STATUS").equals("Success"))
            {
                JSONArray jsonArray = jsonObject.getJSONArray("NOTES");

                if (jsonArray.length() > 0)
                {
                    // At most the first 100 notes are taken: 250 returned notes give 100 lines,
                    // and 3 give 3.
                    for (int i = 0; i < Math.min(jsonArray.length(), 100); i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // TIMESTAMP is taken as milliseconds since the epoch, which is what the
                        // Date constructor expects.
                        Date date = new Date(object.getLong("TIMESTAMP"));
                        String name = object.getString("USER_NAME").trim();

                        // A USER_NAME that is blank or only whitespace is shown as Anonymous.
                        if (name == null || name.equals(""))
                        {
                            name = "Anonymous";
                        }

                        // Fields are joined by tabs in the order text, date, name, which is the
                        // order StoreDetailAdapter splits them back into.
                        notes.add(String.format("%s\t%s\t%s", object.getString("TEXT").trim(),
                                formatter.format(date), name));
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Also reached after a caught exception, returning the notes added before it.
        return notes;
    }

    @Override
    protected final Object doInBackground(final Object... params)
    {
        // The Object varargs are cast to String[], which works only when execute was called with a
        // String array.
        return fetchNotes((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        ArrayList array = (ArrayList) result;

        super.onPostExecute(array);

        // An empty result gets one placeholder line; it has no tabs, so the adapter draws it as
        // plain text.
        if (array.size() <= 0)
        {
            array.add("There are no comments for this store");
        }

        array.add(""); // last child of the comments group, shown as the new comment button

        // This becomes the third child array; with no notes it holds two items, the placeholder
        // and the button entry.
        this.activity.commentLines = (String[]) array.toArray(new String[array.size()]);

        ExpandableListView listView = (ExpandableListView) this.activity
                .findViewById(R.id.listView);

        // Group order must match the order of the children arrays, because the adapter treats the
        // last group as comments and that group's last child as the button.
        this.activity.listView.setAdapter(new StoreDetailAdapter(this.activity, new String[]
        {
                "Hours",
                "Services",
                "Comments" }, new String[][]
        { this.activity.hoursLines, this.activity.serviceLines, this.activity.commentLines }));

        listView.invalidate();
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
