/*
 * Sets a list preference's summary to the current_interval text for the newly chosen entry.
 * findIndexOfValue turns the new value into a position, and that position picks the label from
 * summaries. The array must therefore be in the same order as the preference's values. Returning
 * true lets the preference store the value.
 */
package com.eldavik.starbuckscardpro;

import android.preference.ListPreference;
import android.preference.Preference;

final class IntervalSummaryListener implements Preference.OnPreferenceChangeListener
{
  private final ListPreference listPreference;
  private final CharSequence[] summaries;
  private SettingsActivity activity;

  IntervalSummaryListener(SettingsActivity activity, ListPreference pref, CharSequence[] values)
  {
    this.activity = activity;
    this.listPreference = pref;
    this.summaries = values;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    this.listPreference.setSummary(this.activity.getString(R.string.current_interval, this.summaries[this.listPreference.findIndexOfValue((String) newValue)]));

    return true;
  }
}
