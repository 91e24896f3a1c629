/*
 * Closes the replace-backup question without exporting, so the existing backup stays; dismiss,
 * unlike cancel, runs no cancel listener.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class CancelReplaceListener
  implements DialogInterface.OnClickListener
{
  private ExportPreferenceClickListener owner;
  
  CancelReplaceListener(ExportPreferenceClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
