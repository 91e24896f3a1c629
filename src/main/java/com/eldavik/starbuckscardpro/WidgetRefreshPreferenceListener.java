/*
 * Broadcasts the app's APPWIDGET_UPDATE action whenever the watched preference changes. Returning
 * true lets the framework save the new value, which happens only after this broadcast has been
 * sent.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.preference.Preference;

final class WidgetRefreshPreferenceListener
    implements Preference.OnPreferenceChangeListener
{
  private SettingsActivity activity;

  WidgetRefreshPreferenceListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    Intent updateIntent = new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE");
    activity.sendBroadcast(updateIntent);

    return true;
  }
}
