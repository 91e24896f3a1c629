/*
 * Closes the card detail screen when the dialog button it is attached to is pressed. Which button
 * was pressed makes no difference.
 */
package com.eldavik.starbuckscardpro;

import android.content.DialogInterface;

final class CardDetailOkListener
    implements DialogInterface.OnClickListener
{
  private CardDetailActivity activity;

  CardDetailOkListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
}
