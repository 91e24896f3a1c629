/*
 * Appends the pressed button's label to the PIN field, up to four characters. OK is enabled once
 * the field reaches four.
 */
package com.eldavik.starbuckscardpro;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class PinDigitClickListener
  implements View.OnClickListener
{
  private PinActivity activity;
  
  PinDigitClickListener(PinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    Button digitButton = (Button)v;
    
    Button confirmButton = (Button)activity.findViewById(R.id.ok);
    EditText pinEdit = (EditText)activity.findViewById(R.id.pin);
    String pinText = pinEdit.getText().toString();
    int length = pinText.length();
    if (length + 1 <= 4) {
      pinEdit.setText(pinText + digitButton.getText());
    }
    // The check uses the length after the append. A press at 4 digits adds nothing, because 5
    // exceeds the cap, but OK stays enabled.
    if (length + 1 >= 4) {
      confirmButton.setEnabled(true);
    }
  }
}
