/*
 * Opens the transaction list for the card on display with the "_id" extra. It starts the list for
 * a result with request code 1, the same code the reload screen uses.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class OpenTransactionsListener
    implements View.OnClickListener
{
  private CardDetailActivity activity;

  OpenTransactionsListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View target)
  {
    Intent intent = new Intent(activity.getApplicationContext(), TransactionsActivity.class);
    intent.putExtra("_id", activity.cardId);
    activity.startActivityForResult(intent, 1);
  }
}
