/*
 * Dialog button handler that starts a backup export through the activity held by the
 * ExportPreferenceClickListener that created it.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class ConfirmActionListener
  implements DialogInterface.OnClickListener
{
  private ExportPreferenceClickListener owner;
  
  ConfirmActionListener(ExportPreferenceClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    owner.activity.exportBackup();
  }
}
