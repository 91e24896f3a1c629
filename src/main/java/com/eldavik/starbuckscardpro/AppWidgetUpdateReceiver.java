/*
 * Refreshes the main screen when the APPWIDGET_UPDATE broadcast arrives. It requeries the
 * activity's shared cursor, stops the app icon's animation, then reads the first rewards row to
 * show the level, a star count and a star icon in the level's colour. It reads the MainActivity's
 * cursor, database and views directly, so that activity's cursor and database must be open when
 * the broadcast comes.
 */
package com.eldavik.starbuckscardpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

final class AppWidgetUpdateReceiver extends BroadcastReceiver {

    private MainActivity activity;

    AppWidgetUpdateReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any other action leaves the screen untouched.
        if (intent.getAction().equals("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE")) {
            activity.cursor.requery();
            ((ImageView) activity.findViewById(R.id.ab_app_icon)).clearAnimation();
            // Get my rewards information to display as status.
            final Cursor rewards = activity.database.query("rewards", new String[] {"level", "next_level", "next_free"},
                    null, null, null, null, null);
            try {
                // Only the first rewards row is used. If the table is empty, the reads below
                // throw, the empty catch absorbs it, and the labels keep their old text.
                rewards.moveToFirst();
                final String level = rewards.getString(rewards.getColumnIndex("level"));
                int stars;
                // Gold shows the stars still needed for a free drink; any other level shows the
                // stars still needed for the next level. For example, a Green row with next_level
                // 7 shows 7.
                if (level.equals("Gold")) {
                    stars = rewards.getInt(rewards.getColumnIndex("next_free"));
                } else {
                    stars = rewards.getInt(rewards.getColumnIndex("next_level"));
                }
                ((TextView) activity.findViewById(R.id.level)).setText(activity.getString(R.string.my_rewards_level, level));
                ((TextView) activity.findViewById(R.id.stars)).setText(Integer.toString(stars));
                final ImageView star = (ImageView) activity.findViewById(R.id.star);
                if (level.equals("Gold")) {
                    star.setImageResource(R.drawable.star_gold);
                } else if (level.equals("Green")) {
                    star.setImageResource(R.drawable.star_green);
                } else {
                    // Any level other than Gold or Green gets the welcome star.
                    star.setImageResource(R.drawable.star_welcome);
                }
            } catch (final Exception e) {}
            finally {
                // The cursor is closed in finally, so it is released even when reading the row
                // fails.
                if (rewards != null) {
                    rewards.close();
                }
            }
        }
    }

}
