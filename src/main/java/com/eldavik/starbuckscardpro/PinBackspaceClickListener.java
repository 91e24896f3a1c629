/*
 * Removes the last digit of the PIN being typed, and disables the OK button whenever fewer than
 * four digits remain.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class PinBackspaceClickListener
  implements View.OnClickListener
{
  private Activity activity;
  
  PinBackspaceClickListener(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Button confirmButton = (Button)activity.findViewById(R.id.ok);
    EditText pinEdit = (EditText)activity.findViewById(R.id.pin);
    String pinText = pinEdit.getText().toString();
    int length = pinText.length();
    if (length > 0) {
      pinEdit.setText(pinText.substring(0, length - 1));
    }
    // Uses the length before deletion minus one. Deleting from 4 digits leaves 3 and disables OK,
    // and an empty field gives 0 - 1, which keeps OK disabled.
    if (length - 1 < 4) {
      confirmButton.setEnabled(false);
    }
  }
}
