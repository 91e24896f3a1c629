/*
 * Confirm handler for deleting a card chosen from the context menu. It removes the card's row from
 * the cards table, deletes its stored image and any cached copy, then refreshes the main list.
 */
package com.eldavik.starbuckscardpro;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import java.io.File;

final class DeleteCardListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    private final AdapterView.AdapterContextMenuInfo info;

    DeleteCardListener(final MainActivity activity, final AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        try {
            // The images are keyed by the same row id. For example, id 12 maps to 12.png in both
            // the private cards directory and the cache directory.
            activity.database.delete("cards", "_id=?", new String[] {Long.toString(info.id)});
            final File file = new File(activity.getDir("cards", Context.MODE_PRIVATE), Long.toString(info.id) + ".png");
            if (file.exists()) {
                file.delete();
            }
            final File cacheFile = new File(activity.getCacheDir(), Long.toString(info.id) + ".png");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } catch (final Exception e) {
            // A failure skips the remaining deletions, but the finally block still refreshes the
            // list.
            e.printStackTrace();
        } finally {
            // Requery reloads the shared cursor so the adapter stops showing the deleted card.
            activity.cursor.requery();
            activity.adapter.notifyDataSetChanged();
        }
    }

}
