/*
 * Returns to the main list. FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes
 * the screens above it, and this detail screen then finishes itself.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class ReturnToMainListener
    implements View.OnClickListener
{
  private CardDetailActivity activity;

  ReturnToMainListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);

    activity.finish();
  }
}
