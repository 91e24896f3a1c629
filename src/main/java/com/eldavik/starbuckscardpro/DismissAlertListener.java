/*
 * Dialog button handler that only dismisses the dialog it is attached to and changes no other
 * state.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissAlertListener
  implements DialogInterface.OnClickListener
{
  private EmailPreferenceClickListener owner;
  
  DismissAlertListener(EmailPreferenceClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
