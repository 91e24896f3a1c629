/*
 * Shows a map centred on the device's location and plots stores from the JSON array `stores` as
 * markers, filtered by feature checkboxes. When launched to create a launcher shortcut, onCreate
 * only returns the shortcut intent and finishes. Otherwise it sets the theme and layout, wires the
 * action-bar buttons, moves the map to the last GPS fix, and shows a waiting dialog. It then
 * enables MyLocationOverlay with `firstFixThread` queued for the first fix. refreshStoreMarkers
 * rebuilds the overlay list from `stores` and `activeFilters`, and featureChecked edits the
 * filters and calls it again. Each lifecycle callback runs the activity's own work and then
 * forwards the event to Kiwi.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindStarbucksActivity extends MapActivity {
  private LocationManager locationManager = null;
  private MapView mapView = null;
  MapController mapController = null;
  MyLocationOverlay myLocationOverlay = null;
  private StoreOverlay markerOverlay = null;
  private List<Overlay> overlays = null;
  Dialog progressDialog = null;
  JSONArray stores = null;
  /**
   * Holds the label text of every checked feature box; refreshStoreMarkers matches these exact
   * strings, so checkbox labels and the literals there must stay identical.
   */
  private List<String> activeFilters = new ArrayList<String>();
  String searchQuery = null;
  
  /**
   * Handed to MyLocationOverlay.runOnFirstFix in onCreate, so it runs once the overlay first gets
   * a location fix.
   */
  Thread firstFixThread = new LocationSearchThread(this);
  
  final Handler updateHandler =  new LocationSearchHandler(this);

  Thread loadThread = new AddressSearchThread(this);
  final Handler refreshHandler = new AddressSearchHandler(this);
  
  /**
   * Rebuilds the map overlays: the location overlay first, then a fresh StoreOverlay holding one
   * item per store in `stores` that passes every active filter. If any exception occurs while
   * reading (for example `stores` still null, no last fix yet, or a missing JSON key), parsing
   * stops, the trace is printed, and only the items added so far are kept in the store overlay
   * added at the end.
   */
  final void refreshStoreMarkers() {
    // Clearing the list drops the previous store layer, so filter changes never stack duplicate
    // markers; the location overlay is put back straight away.
    overlays.clear();
    overlays.add(myLocationOverlay);
    mapView.postInvalidate();
    
    StoreOverlay storeOverlay = new StoreOverlay(getResources().getDrawable(R.drawable.marker2), mapView);
    
    try {
      if(stores.length() > 0) {
        for(int i = 0; i < stores.length(); i++) {
          JSONObject store = (JSONObject) stores.get(i);
          JSONObject storeAddress = store.getJSONObject("WalkInAddress");
          
          JSONObject coords = storeAddress.getJSONObject("Coordinates");
          
          JSONArray storeHours = store.getJSONArray("Hours");
          
          Double latitude = coords.getDouble("Latitude");
          Double longitude = coords.getDouble("Longitude");
          
          // GeoPoint takes integer microdegrees, so 47.61 degrees becomes 47610000; the cast
          // truncates anything past six decimal places.
          GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
          
          // Copies the last fix and then a second copy with the store's coordinates, so distanceTo
          // measures from the device to this store in metres.
          Location lastFix = new Location(myLocationOverlay.getLastFix());
          
          Location markerLocation = new Location(lastFix);
          
          markerLocation.setLatitude(latitude);
          markerLocation.setLongitude(longitude);
          
          float distance = lastFix.distanceTo(markerLocation);
          
          String name = store.getString("Name");
          
          // trim removes the gap left at either end when Line1 or Line2 is blank.
          String address = storeAddress.getString("Line1") + " " + storeAddress.getString("Line2");
          address = address.trim();
          
          String city = storeAddress.getString("City");
          
          String state = storeAddress.getString("State");
          
          String postal = storeAddress.getString("PostalCode");
          
          String hours = "Hours: ";
          
          // Only the first Hours entry is shown on the marker; an empty array yields "Hours:
          // Unavailable".
          if(storeHours.length() > 0) {
            hours += ((JSONObject)storeHours.get(0)).getString("OpeningTime");
            hours += " - ";
            hours += ((JSONObject)storeHours.get(0)).getString("ClosingTime");
         } else {
           hours += "Unavailable";
         }
          
          int openNow = 0;
          
          if(store.getInt("OpenNow") == 1) {
            openNow = 1;
          }
          
          int driveThru = 0;
          int mobilePayment = 0;
          int clover = 0;
          int itunesWifi = 0;
          int wifi = 0;
          int ovenWarmed = 0;
          
          JSONObject features = store.getJSONObject("Features");
          JSONArray stations = features.getJSONArray("Stations");
          
          for(int j = 0; j < stations.length(); j++) {
            if(stations.getString(j).equals("Drive-Through")) {
              driveThru = 1;
            }
          }
          
          JSONArray services = features.getJSONArray("Services");
          
          for(int j = 0; j < services.length(); j++) {
            if(services.getString(j).equals("Starbucks Card Mobile")) {
              mobilePayment = 1;
            } else if(services.getString(j).equals("Wireless Hotspot")) {
              wifi = 1;
            } else if(services.getString(j).equals("iTunes WiFi Music Store")) {
              itunesWifi = 1;
            }
          }
          
          JSONArray products = features.getJSONArray("Products");
          
          for(int j = 0; j < products.length(); j++) {
            if(products.getString(j).equals("Oven-warmed Food")) {
              ovenWarmed = 1;
            } else if(products.getString(j).equals("Clover Crafted Small Batch Coffee")) {
              clover = 1;
            }
          }
          
          // Stays false when Hours is empty, because get(0) then throws JSONException, or when the
          // first entry has no Open24Hours key.
          Boolean open24 = false;
          
          try {
            open24 = ((JSONObject)storeHours.get(0)).getBoolean("Open24Hours");
          }
          catch(JSONException e) {
            // this just means that we don't have hours information
          }
          
          // A store survives only if, for each active filter, its matching flag is set. For
          // example, with "Wi-Fi" and "Drive-Thru" active, a store with wifi = 1 and driveThru = 0
          // fails at the Drive-Thru test and gets no marker.
          if(!(activeFilters.contains("Open Now") && openNow == 0)) {
            if(!(activeFilters.contains("24-Hour Service") && !open24)) {
              if(!(activeFilters.contains("Mobile Payment") && (mobilePayment == 0))) {
                if(!(activeFilters.contains("Wi-Fi") && (wifi == 0))) {
                  if(!(activeFilters.contains("Drive-Thru") && (driveThru == 0))) {
                    if(!(activeFilters.contains("Oven-Warmed Food") && (ovenWarmed == 0))) {
                      if(!(activeFilters.contains("Clover Brewing System") && (clover == 0))) {
                        if(!(activeFilters.contains("iTunes Wi-Fi Music Store") && (itunesWifi == 0))) {
                          // For US stores the postal code is cut to its first five characters, so
                          // "12345-6789" shows as "12345"; shorter codes are kept whole through
                          // Math.min.
                          StoreOverlayItem item = new StoreOverlayItem(point, name, hours, address + "\n" + 
                              city + ", " + state + " " + (storeAddress.getString("Country").equals("US") ? (postal.substring(0, Math.min(postal.length(), 5))) : postal));
                          // The distance in miles, e.g. 2414 m / 1609.344
                          // gives "1.5 mi".
                          item.setDistance(new DecimalFormat("0.0 mi").format(distance/(float)1609.344));
                          // stuff the store object away as JSON for later retrieval
                          item.setStoreJson(store.toString());
                          // Stores not open now get the alternate marker drawable; open ones keep
                          // the overlay's default marker2. The bounds centre the image on the
                          // point: a 40×60 image gets (-20, -30, 20, 30).
                          if(openNow == 0) {
                            Drawable marker = getResources().getDrawable(R.drawable.marker);
                            int markerWidth = marker.getIntrinsicWidth();
                            int markerHeight = marker.getIntrinsicHeight();
                            marker.setBounds(0 - (int) (markerWidth / 2f), 0 - (int) (markerHeight / 2f), (int) (markerWidth / 2f), (int) (markerHeight / 2f));
                            item.setMarker(marker);
                          }
                          storeOverlay.addItem(item);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    overlays.add(storeOverlay);
    mapView.postInvalidate();
  }
  
  /**
   * Converts degrees to microdegrees and pans the map there; a null location, such as no last
   * known GPS fix, leaves the map where it is.
   */
  final void animateToLocation(Location location) {
    if(location != null) {
      mapController.animateTo(new GeoPoint(
          (int)(location.getLatitude() * 1e6),
          (int)(location.getLongitude() * 1e6)));
    }
  }
  
  /**
   * The view must be a CheckBox, or the cast throws. Checking adds its label to the filters and
   * unchecking removes one copy of it; the markers are then rebuilt at once.
   */
  public void featureChecked(View view) {
    CheckBox cbox = (CheckBox)view;
        
    if(cbox.isChecked()) {
      activeFilters.add(cbox.getText().toString());
    } else {
      activeFilters.remove(cbox.getText().toString());
    }
    
    refreshStoreMarkers();
  }
  
  protected boolean isLocationDisplayed() {
    return myLocationOverlay.isMyLocationEnabled();
  }
  
  /**
   * MapActivity requires this answer; no route is ever drawn, so it is always false.
   */
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Kiwi gets the result first; the superclass sees it only when Kiwi does not consume it.
    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    onCreateFindStarbucksActivity(savedInstanceState);
    Kiwi.onCreate(this, true);
  }

  @Override
  public Dialog onCreateDialog(int id) {
    // Kiwi's dialog wins when it has one for this id; otherwise the superclass builds it.
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    if (dialog != null) {
      return dialog;
    } else {
      return super.onCreateDialog(id);
    }
  }

  protected void onCreateFindStarbucksActivity(Bundle savedInstanceState) {

    Intent intent = getIntent();

    String action = intent.getAction();

    // In shortcut-creation mode the activity shows no map; it returns an intent naming this
    // activity, with a label and icon, and finishes.
    if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
      super.onCreate(savedInstanceState);

      Intent shortcutIntent = new Intent(getApplicationContext(), FindStarbucksActivity.class);
      shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // Purge whatever activities are currently in play
      shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      Intent resultIntent = new Intent();
      resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Store Locator");

      Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.store_locator_shortcut_icon);
      resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
      setResult(RESULT_OK, resultIntent);
      finish();
    } else {
      
      // The theme must be chosen before super.onCreate and setContentView, or the views would be
      // inflated with the default theme.
      PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      if(sp.getString("theme", getString(R.string.preferences_theme_default)).equals("Theme.Black")) {
        setTheme(android.R.style.Theme_Black_NoTitleBar);
      } else {
        setTheme(android.R.style.Theme_Light_NoTitleBar);
      }
  
      super.onCreate(savedInstanceState);
      
      // Inflate our UI from its XML layout description.
      setContentView(R.layout.find_starbucks_activity);
  
      TextView titleTextView = (TextView) findViewById(R.id.ab_title);
      titleTextView.setText(getTitle());
      
      ImageView icon = (ImageView) findViewById(R.id.ab_app_icon);
      icon.setOnClickListener(new OpenMainActivityListener(this));
  
      ImageView action1 = (ImageView) findViewById(R.id.ab_action1);
      action1.setOnClickListener(new UseLastFixListener(this));
      action1.setImageResource(R.drawable.ic_menu_mylocation);
      action1.setVisibility(View.VISIBLE);
      
      ImageView action2 = (ImageView) findViewById(R.id.ab_action2);
      action2.setOnClickListener(new NewLocationClickListener(this));
      action2.setImageResource(R.drawable.ic_menu_search);
      action2.setVisibility(View.VISIBLE);
  
      mapView = (MapView) findViewById(R.id.mapview);
  
      mapController = mapView.getController();
  
      // Starting zoom level for the map; later pans keep it.
      mapController.setZoom(14);
  
      overlays = mapView.getOverlays();
  
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      
      // May be null when GPS has no cached fix, which animateToLocation tolerates.
      Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      
      animateToLocation(location);
      
      // Shown immediately and kept in progressDialog, so it stays up until dismissed through that
      // field.
      progressDialog = new AlertDialog.Builder(this).setMessage("Waiting for location...").show();
  
      myLocationOverlay = new MyLocationOverlay(this, mapView);
      myLocationOverlay.enableMyLocation();
      // Registered before the overlay is added so the queued thread runs on the first fix even if
      // it arrives quickly.
      myLocationOverlay.runOnFirstFix(firstFixThread);
      overlays.add(myLocationOverlay);
      mapView.postInvalidate();
    }
  }
  
  @Override
  public void onDestroy(){
    onDestroyFindStarbucksActivity();
    Kiwi.onDestroy(this);
  }

  protected void onDestroyFindStarbucksActivity() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first closes an open drawer and consumes the key; with the drawer closed it falls
    // through to the default handling. Repeated key events are ignored.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      SlidingDrawer sd = (SlidingDrawer)FindStarbucksActivity.this.findViewById(R.id.drawer);
      if(sd.isOpened()) {
        sd.animateClose();
        return true;
      }
    }
    else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
      SlidingDrawer sd = (SlidingDrawer)FindStarbucksActivity.this.findViewById(R.id.drawer);
      if(sd.isOpened()) {
        sd.animateClose();
      } else {
        sd.animateOpen();
      }
      return true;
    } else if((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
      final EditText input = new EditText(this);
      input.setHint("Address, City or Postal code");
      input.setPadding(10, 0, 10, 0);
      new AlertDialog.Builder(this)
      .setTitle("Enter new location")
      .setView(input)
      .setPositiveButton(android.R.string.ok, new ActivityLocationConfirmListener(this, input))
      .setNegativeButton(android.R.string.cancel, new NoOpOkListener(this)).show();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    onPauseFindStarbucksActivity();
    Kiwi.onPause(this);
  }

  protected void onPauseFindStarbucksActivity() {
    super.onPause();
    // Location updates stop while paused and restart in onResume, so the overlay uses the location
    // provider only while visible.
    myLocationOverlay.disableMyLocation();
  }

  @Override
  public void onResume() {
    onResumeFindStarbucksActivity();
    Kiwi.onResume(this);
  }

  protected void onResumeFindStarbucksActivity() {
    super.onResume();
    myLocationOverlay.enableMyLocation();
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
