/*
 * Reacts to the FIND_STARBUCKS broadcast by opening either a generic map search or the in-app
 * FindStarbucksActivity, as chosen by the store_locator preference.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.eldavik.starbuckscardpro.R;

public class FindStarbucksIntentReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.eldavik.starbuckscardpro.FIND_STARBUCKS")){
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      // With no stored value, the default string resource is parsed with Boolean.valueOf, so any
      // text other than "true" (in any case) counts as false.
      if(sp.getBoolean(
          "store_locator", 
          Boolean.valueOf(context.getString(R.string.preferences_store_locator_default)))) {
        Intent locatorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Starbucks"));
        // A receiver's context is not an activity, so NEW_TASK is required to start an activity
        // from here.
        locatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(locatorIntent);
      } else {
        Intent i = new Intent(context, FindStarbucksActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }
    } 
  }
  
}
