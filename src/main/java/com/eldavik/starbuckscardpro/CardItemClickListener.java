/*
 * Opens CardDetailActivity for a tapped card in the main list, passing the row id as the "_id"
 * extra; taps on header rows do nothing.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class CardItemClickListener implements AdapterView.OnItemClickListener {

    private MainActivity activity;

    private final ListView listView;

    CardItemClickListener(final MainActivity activity, final ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Positions below the header count are header views, not cards. With one header, position
        // 0 is ignored and position 1 is the first card.
        if (position >= listView.getHeaderViewsCount()) {
            final Intent intent = new Intent(activity.getApplicationContext(), CardDetailActivity.class);
            // Reorder-to-front brings an existing detail screen forward instead of stacking
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("_id", id);
            activity.startActivity(intent);
        }
    }

}
