/*
 * Builds a plain-text share message about the user's rewards status and opens the system chooser
 * so the user picks an app to send it with. The level and star count are fixed when the listener
 * is made, so a change in status needs a new listener.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

final class ShareStatusClickListener implements View.OnClickListener {

    private MainActivity activity;

    private final String level;

    private final int starsEarned;

    ShareStatusClickListener(final MainActivity activity, final String level, final int starsEarned) {
        this.activity = activity;
        this.level = level;
        this.starsEarned = starsEarned;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Are you a member of My Starbucks Rewards?");
        // For Gold the message states 15 minus starsEarned, so starsEarned 4 gives 11.
        if (level.equals("Gold")) {
            intent.putExtra(Intent.EXTRA_TEXT, "I've earned " + (15 - starsEarned) + " Star(s) toward Free Drinks from Starbucks using My Coffee Card Pro for Android! http://goo.gl/aq9L5 via @examplecoffeeapp");
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, "I\u2019m at the Starbucks Rewards " + level + " Level using My Coffee Card Pro for Android! http://goo.gl/aq9L5 via @examplecoffeeapp");
        }
        // createChooser shows the picker every time instead of using a default app.
        activity.startActivity(Intent.createChooser(intent, "Share your status"));
    }

}
