/*
 * Closes the card detail screen when its dialog is cancelled, for example with the back key, so
 * the activity does not stay open behind the dialog.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class CardDetailCancelListener
    implements DialogInterface.OnCancelListener
{
  private CardDetailActivity activity;

  CardDetailCancelListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    activity.finish();
  }
}
