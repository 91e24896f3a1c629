package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class ConfirmActionListener
  implements DialogInterface.OnClickListener
{
  private ExportPreferenceClickListener owner;
  
  ConfirmActionListener(ExportPreferenceClickListener m)
  {
    owner = m;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    owner.activity.exportBackup();
  }
}
