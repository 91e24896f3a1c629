/*
 * Empties the PIN field in one step and disables the OK button. An empty entry is below the four
 * digits at which the digit handler enables OK.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class PinClearClickListener
  implements View.OnClickListener
{
  private Activity activity;
  
  PinClearClickListener(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Button confirmButton = (Button)activity.findViewById(R.id.ok);
    EditText pinEdit = (EditText)activity.findViewById(R.id.pin);
    pinEdit.setText(null);
    confirmButton.setEnabled(false);
  }
}
