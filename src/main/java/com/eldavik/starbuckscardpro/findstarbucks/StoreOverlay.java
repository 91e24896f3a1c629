package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

/**
 * Markers for {@link MapView}.
 */
public final class StoreOverlay extends BalloonItemizedOverlay
{
    /**
     * Position in this list is the marker index used by createItem, onBalloonTap and size, so
     * items are only ever appended.
     */
    private final ArrayList<StoreOverlayItem> items = new ArrayList<StoreOverlayItem>();

    private Context                context;

    /**
     * @param defaultMarker default Marker reference
     * @param mapView       MapView reference
     */
    public StoreOverlay(final Drawable defaultMarker, final MapView mapView)
    {
        super(boundCenter(defaultMarker), mapView);
        this.context = mapView.getContext();
        // Called while the list is still empty so the base overlay is in a usable state before the
        // first addItem.
        this.populate(); // required for super classes
    }

    /**
     * @param item StoreOverlayItem to be added
     */
    public final void addItem(final StoreOverlayItem item)
    {
        this.items.add(item);
        // Each add triggers a rebuild that reads every item again through size and createItem.
        this.populate(); // required for super classes
    }

    @Override
    protected final OverlayItem createItem(final int i)
    {
        return this.items.get(i);
    }

    @Override
    protected final boolean onBalloonTap(final int index)
    {
        StoreOverlayItem item = this.items.get(index);

        Intent intent = new Intent(this.context, StoreDetailActivity.class);
        // Only the store's JSON travels to StoreDetailActivity, under the key "data".
        intent.putExtra("data", item.getStoreJson());
        this.context.startActivity(intent);

        return true;
    }

    @Override
    public final int size()
    {
        return this.items.size();
    }
}
