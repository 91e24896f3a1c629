/*
 * Warns that a theme change needs a restart and offers two choices: restart now through
 * GoToMainListener or later through CancelConfirmListener.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.preference.Preference;

final class ThemeChangeListener
  implements Preference.OnPreferenceChangeListener
{
  final SettingsActivity activity;
  
  ThemeChangeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Restart required");
    builder.setMessage("To change the application theme, My Coffee Card Pro must first be restarted. Do you want to restart now?");
    
    builder.setPositiveButton("Yes, restart now", new GoToMainListener(this));
    builder.setNegativeButton("No, restart later", new CancelConfirmListener(this));
    
    builder.show();
    
    // Returns true while the dialog is still open, so the new theme value is saved whichever
    // button is pressed.
    return true;
  }
}
