/*
 * Sends a toggle of the PIN-lock preference to a PIN screen instead of saving the new value
 * directly.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class PinPreferenceChangeListener
    implements Preference.OnPreferenceChangeListener
{
  private SettingsActivity activity;

  PinPreferenceChangeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    String pinSetting = prefs.getString("unlock_pin", null);
    boolean hasPin = pinSetting != null;
    boolean value = ((Boolean) newValue).booleanValue();
    Intent intent;
    // Turning the lock off while a PIN hash is stored opens CheckPinActivity with request code 1.
    // Every other case opens PinActivity with code 0, including turning the lock on and turning it
    // off with no stored PIN.
    if ((!value) && (hasPin))
    {
      intent = new Intent(activity, CheckPinActivity.class);
      this.activity.startActivityForResult(intent, 1);
    }
    else
    {
      intent = new Intent(activity, PinActivity.class);
      this.activity.startActivityForResult(intent, 0);
    }
    // Returning false stops the framework from saving newValue, so the preference keeps its old
    // value at this point.
    return false;
  }
}
