package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissDialogListener2
  implements DialogInterface.OnClickListener
{
  private ExportPreferenceClickListener owner;
  
  DismissDialogListener2(ExportPreferenceClickListener m)
  {
    owner = m;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
