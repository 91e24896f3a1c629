/*
 * Click handler that closes the settings screen by finishing the SettingsActivity it was given.
 */
package com.eldavik.starbuckscardpro;

import android.view.View;

final class CloseSettingsListener
    implements View.OnClickListener
{
  private SettingsActivity activity;

  CloseSettingsListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v)
  {
    activity.finish();
  }
}
