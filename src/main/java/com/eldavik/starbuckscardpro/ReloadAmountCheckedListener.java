/*
 * Keeps the reload screen's custom amount field in step with the preset radio buttons. When one is
 * checked, its label without the dollar sign is copied into the field.
 */
package com.eldavik.starbuckscardpro;

import android.widget.CompoundButton;
import android.widget.EditText;

final class ReloadAmountCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private ReloadActivity activity;

    ReloadAmountCheckedListener(final ReloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final EditText amountOther = (EditText) activity.findViewById(R.id.amount_other);
        if (isChecked) {
            // For example, a button labelled $25 writes 25; unchecking writes nothing.
            amountOther.setText(buttonView.getText().toString().replace("$", ""));
        }
    }

}
