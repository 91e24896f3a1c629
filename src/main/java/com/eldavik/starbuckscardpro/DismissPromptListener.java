/*
 * Dialog button handler that closes its dialog and does nothing else, whichever button was
 * pressed.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class DismissPromptListener
  implements DialogInterface.OnClickListener
{
  private ReloadTask owner;
  
  DismissPromptListener(ReloadTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
