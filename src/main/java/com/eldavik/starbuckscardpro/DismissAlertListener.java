package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissAlertListener
  implements DialogInterface.OnClickListener
{
  private EmailPreferenceClickListener owner;
  
  DismissAlertListener(EmailPreferenceClickListener m)
  {
    owner = m;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
