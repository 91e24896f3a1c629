/*
 * Sends a FIND_STARBUCKS broadcast to FindStarbucksIntentReceiver when the button is tapped,
 * handing the store search to that receiver instead of starting an activity.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

import com.eldavik.starbuckscardpro.findstarbucks.FindStarbucksIntentReceiver;

final class FindStarbucksClickListener implements View.OnClickListener {

    private MainActivity activity;

    FindStarbucksClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Naming the receiver class makes the broadcast explicit, so it goes to that component.
        final Intent intent = new Intent(activity.getApplicationContext(), FindStarbucksIntentReceiver.class);
        intent.setAction("com.eldavik.starbuckscardpro.FIND_STARBUCKS");
        activity.sendBroadcast(intent);
    }

}
