/*
 * Leaves the PIN screen without setting a PIN and reports RESULT_CANCELED to the activity that
 * started it for a result.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;

final class PinCancelClickListener
  implements View.OnClickListener
{
  private PinActivity activity;
  
  PinCancelClickListener(PinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
