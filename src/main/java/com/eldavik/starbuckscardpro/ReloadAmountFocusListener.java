/*
 * Checks the reload screen's custom amount each time the field gains or loses focus. It clamps the
 * amount to 10–100 and checks whichever preset radio button matches the result.
 */
package com.eldavik.starbuckscardpro;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

final class ReloadAmountFocusListener implements View.OnFocusChangeListener {

    private ReloadActivity activity;

    ReloadAmountFocusListener(final ReloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        final EditText amountOther = (EditText) activity.findViewById(R.id.amount_other);
        if (hasFocus) {
            // Selecting everything on focus lets the user type over the old amount.
            amountOther.selectAll();
        }
        // 10 is the fallback when the text is empty or not a whole number, such as "12.50".
        // Because 10 passes both bounds, that text is left as typed.
        int amount = 10;
        try {
            amount = Integer.parseInt(amountOther.getText().toString());
        } catch (final NumberFormatException e) {
            // Do nothing.
        }
        // Out-of-range values are written back clamped: 150 becomes 100, and 5 becomes 10.
        if (amount > 100) {
            amountOther.setText(Integer.toString(100));
            amount = 100;
        } else if (amount < 10) {
            amountOther.setText(Integer.toString(10));
            amount = 10;
        }
        final RadioButton[] buttons = { (RadioButton) activity.findViewById(R.id.button25), (RadioButton) activity.findViewById(R.id.button50), (RadioButton) activity.findViewById(R.id.button75),
                (RadioButton) activity.findViewById(R.id.button100) };
        for (final RadioButton button : buttons) {
            // Each label such as $50 is parsed to 50. An amount matching no preset, such as 30,
            // leaves every button unchecked.
            if (Integer.parseInt(button.getText().toString().replace("$", "")) == amount) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }
    }

}
