/*
 * Shows one store's details from a JSON object passed as the "data" string extra. After theming
 * and inflating the layout, it wires the address, call, navigate and check-in controls, then fills
 * the address, phone and an expandable list of Hours, Services and Comments. Missing or unparsable
 * data ends the activity. When setup succeeds, a CommentsLoader is started with the store number.
 * Lifecycle callbacks forward to the superclass and then to Kiwi.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.R;
import com.eldavik.starbuckscardpro.data.PreferencesInitializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends Activity {
  SharedPreferences preferences;
  String storeNumber;
  private ExpandableListAdapter listAdapter = null;
  private JSONObject storeData = null;
  ExpandableListView listView;
  String apiKey = "YOUR_API_KEY";

  /**
   * These three arrays are the child rows of the Hours, Services and Comments groups passed to
   * StoreDetailAdapter.
   */
  String[] hoursLines = null;
  String[] serviceLines = null;
  String[] commentLines = null;
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    onCreateStoreDetailActivity(savedInstanceState);
    Kiwi.onCreate(this, true);
  }
  
  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    if (dialog != null) {
      return dialog;
    } else {
      return super.onCreateDialog(id);
    }
  }
  
  protected void onCreateStoreDetailActivity(Bundle savedInstanceState) {
    
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    if(sp.getString("theme", getString(R.string.preferences_theme_default)).equals("Theme.Black")) {
      setTheme(android.R.style.Theme_Black_NoTitleBar);
    } else {
      setTheme(android.R.style.Theme_Light_NoTitleBar);
    }
    
    super.onCreate(savedInstanceState);
    
    this.setContentView(R.layout.store_details);
    
    new PreferencesInitializer(this);
    
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

    TextView titleTextView = (TextView) this.findViewById(R.id.ab_title);
    titleTextView.setText(this.getTitle());
    
    final ImageView icon = (ImageView) this.findViewById(R.id.ab_app_icon);
    icon.setOnClickListener(new CloseDetailListener(this));
    
    try {
      // A missing extra or invalid JSON shows a toast and finishes; the return keeps the rest of
      // setup from running on null data.
      storeData = new JSONObject(this.getIntent().getStringExtra("data"));
    }
    catch (Exception ex) {
      Toast.makeText(this, "Invalid store data", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    
    listView = (ExpandableListView)findViewById(R.id.listView);
    
    final TextView address = (TextView) findViewById(R.id.address);
    TextView phone = (TextView) findViewById(R.id.phone);
    final Button navigate = (Button) findViewById(R.id.btn_navigate);
    Button call = (Button) findViewById(R.id.btn_call);
    Button checkin = (Button) findViewById(R.id.btn_checkin);
    address.setOnLongClickListener(new CopyAddressListener(this, address));
    navigate.setOnClickListener(new CommentDialog(this, address));
    call.setOnClickListener(new CallStoreListener(this, phone));
    checkin.setOnClickListener(new CheckInClickListener(this, address));

    try {
      JSONObject storeAddress = storeData.getJSONObject("WalkInAddress");
  
      JSONObject coords = storeAddress.getJSONObject("Coordinates");
      
      JSONArray storeHours = storeData.getJSONArray("Hours");
      
      JSONObject storeFeatures = storeData.getJSONObject("Features");
      
      JSONArray storeServices = storeFeatures.getJSONArray("Services");
      
      JSONArray storeProducts = storeFeatures.getJSONArray("Products");
      
      JSONArray storeStations = storeFeatures.getJSONArray("Stations");
      
      storeNumber = storeData.getString("StoreNumber");
      
      titleTextView.setText(storeData.getString("Name") + " #" + storeNumber);
      
      String postal = storeAddress.getString("PostalCode");
        
      // Two address lines on the first row and city, state and postal code on the second; US
      // postal codes are cut to five characters, as on the map markers.
      String fullAddress = String.format("%s %s\n%s, %s %s", 
          storeAddress.getString("Line1"),
          storeAddress.getString("Line2"), 
          storeAddress.getString("City"), 
          storeAddress.getString("State"),
          (storeAddress.getString("Country").equals("US") ? (postal.substring(0, Math.min(postal.length(), 5))) : postal));
      
      address.setText(fullAddress);
      
      // Stores "lat,lon" on the address view; the copy, navigate and check-in listeners above were
      // given this view, so the tag is there for them.
      address.setTag(coords.getDouble("Latitude") + "," + coords.getDouble("Longitude"));
      
      // An empty phone number hides the number and disables the call button.
      if(storeData.getString("PhoneNumber").equals("")) {
        phone.setVisibility(View.GONE);
        call.setEnabled(false);
      } else {
        phone.setText(storeData.getString("PhoneNumber"));
      }
      
      ArrayList<String> hourEntries = new ArrayList<String>();
      ArrayList<String> serviceEntries = new ArrayList<String>();
      
      if(storeHours.length() > 0) {
        for(int i = 0; i < storeHours.length(); i++) {
          JSONObject hours = storeHours.getJSONObject(i);
          StringBuilder entry = new StringBuilder("");
          try {
            // A parseable "MM/dd/yyyy" Date becomes a short weekday name in the default locale; an
            // unparseable one is shown as written. Either way it is followed by ": ".
            SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy");
            Date date = in.parse(hours.getString("Date"));
            SimpleDateFormat out = new SimpleDateFormat("EEE");
            entry.append(out.format(date) + ": ");
          }
          catch(ParseException ex) {
            entry.append(hours.getString("Date") + ": ");
          }
          // Days marked not open show "Closed" instead of times.
          if(hours.getBoolean("Open")) {
            entry.append(hours.getString("OpeningTime") + " - ");
            entry.append(hours.getString("ClosingTime"));
          } else {
            entry.append("Closed");
          }
          hourEntries.add(entry.toString().trim());
        }
      }

      // Services, Products and Stations all go into the one Services group, in that order.
      if(storeServices.length() > 0) {
        for(int i = 0; i < storeServices.length(); i++) {
          serviceEntries.add(storeServices.getString(i).trim());
        }
      }

      if(storeProducts.length() > 0) {
        for(int i = 0; i < storeProducts.length(); i++) {
          serviceEntries.add(storeProducts.getString(i).trim());
        }
      }
      
      if(storeStations.length() > 0) {
        for(int i = 0; i < storeStations.length(); i++) {
          serviceEntries.add(storeStations.getString(i).trim());
        }
      }

      // A single placeholder row keeps each group non-empty when the JSON lists nothing.
      if(hourEntries.size() == 0) {
        hourEntries.add("Hours unavailable");
      }
  
      if(serviceEntries.size() == 0) {
        serviceEntries.add("Services unavailable");
      }
      
      hoursLines = hourEntries.toArray(new String[hourEntries.size()]);
      serviceLines = serviceEntries.toArray(new String[serviceEntries.size()]);
      
      // The Comments group starts with a loading row and an empty row; CommentsLoader is started
      // with the store number only after the adapter is set.
      commentLines = new String[] {"Loading comments...", ""};
      
      listAdapter = new StoreDetailAdapter(this, new String[] {"Hours", "Services", "Comments"}, new String[][] {hoursLines, serviceLines, commentLines});
      listView.setAdapter(listAdapter);
      
      new CommentsLoader(this).execute(new String[] { storeNumber });
    }
    catch (JSONException e) {
      e.printStackTrace();
      finish();
    }
  }
  
  @Override
  public void onDestroy(){
    super.onDestroy();
    Kiwi.onDestroy(this);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    Kiwi.onPause(this);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    Kiwi.onResume(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    Kiwi.onStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Kiwi.onStop(this);
  }
}
