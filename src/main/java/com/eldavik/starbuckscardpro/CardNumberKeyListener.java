/*
 * Watches key releases in the reload screen's card number field. Whenever CardUtils recognises the
 * digits typed so far, it selects the matching card type in the spinner, and it always clears the
 * save-card box.
 */
package com.eldavik.starbuckscardpro;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldavik.starbuckscardpro.data.CardUtils;

final class CardNumberKeyListener implements View.OnKeyListener {

    private ReloadActivity activity;

    CardNumberKeyListener(final ReloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Acting only on key-up handles each keypress once rather than on both down and up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            final EditText cardNumber = (EditText) activity.findViewById(R.id.card_number);
            final Spinner cardType = (Spinner) activity.findViewById(R.id.card_type);
            final CheckBox saveCard = (CheckBox) activity.findViewById(R.id.save_card);
            final int index = CardUtils.detectCardType(cardNumber.getText().toString());
            // -1 means no type was detected, so the current spinner choice stays.
            if (index != -1) {
                cardType.setSelection(index);
            }
            // Any edit to the number unticks saving, so the user must tick it again for the new
            // number.
            saveCard.setChecked(false);
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

}
