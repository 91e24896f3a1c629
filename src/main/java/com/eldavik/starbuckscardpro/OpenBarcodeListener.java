/*
 * Opens the barcode screen for the card on display. It passes the card's row id as the "_id" extra
 * and starts the screen for a result with request code 2.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class OpenBarcodeListener
    implements View.OnClickListener
{
  private CardDetailActivity activity;

  OpenBarcodeListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View target)
  {
    Intent intent = new Intent(activity.getApplicationContext(), BarcodeActivity.class);
    intent.putExtra("_id", activity.cardId);
    activity.startActivityForResult(intent, 2);
  }
}
