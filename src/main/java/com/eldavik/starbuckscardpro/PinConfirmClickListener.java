/*
 * Runs the two-step PIN setup behind the OK button, keeping its state in activity.pin between
 * presses. The first press stores the typed digits in activity.pin and switches the screen to the
 * confirm prompt. The second press compares the new entry with the stored one. A match saves the
 * PIN's hash under "unlock_pin" and finishes with RESULT_OK. A mismatch clears activity.pin and
 * returns the screen to the choose step.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.data.NetworkUtils;

final class PinConfirmClickListener
  implements View.OnClickListener
{
  private PinActivity activity;
  
  PinConfirmClickListener(PinActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    Button confirmButton = (Button)activity.findViewById(R.id.ok);
    EditText pinEdit = (EditText)activity.findViewById(R.id.pin);
    TextView textView = (TextView)activity.findViewById(R.id.text1);
    
    String pinText = pinEdit.getText().toString();
    if (activity.pin != null)
    {
      if (pinText.equals(activity.pin))
      {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        
        SharedPreferences.Editor editor = prefs.edit();
        // Only the NetworkUtils.md5Hex result goes into preferences; the typed digits themselves
        // are never written there.
        editor.putString("unlock_pin", NetworkUtils.md5Hex(pinText));
        editor.commit();
        
        Toast.makeText(activity, R.string.error_pin_set, Toast.LENGTH_SHORT).show();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
      else
      {
        Toast.makeText(activity, R.string.error_pin_no_match, Toast.LENGTH_SHORT).show();
        // Clearing the first entry makes the next OK press start over as a first entry.
        activity.pin = null;
        pinEdit.setText(null);
        confirmButton.setEnabled(false);
        confirmButton.setText(R.string.continu);
        textView.setText(R.string.pin_choose);
      }
    }
    else
    {
      activity.pin = pinText;
      pinEdit.setText(null);
      // OK stays disabled until the digit handler counts four digits again.
      confirmButton.setEnabled(false);
      confirmButton.setText(android.R.string.ok);
      textView.setText(R.string.pin_confirm);
    }
  }
}
