/*
 * Positive-button handler of the delete-note confirmation: it deletes the row whose _id matches
 * the long-pressed item, then requeries the list cursor so the list drops it.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.content.DialogInterface;
import android.widget.AdapterView;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    private NotepadListActivity                  activity;
    private final AdapterView.AdapterContextMenuInfo info;

    DeleteConfirmListener(NotepadListActivity activity, AdapterView.AdapterContextMenuInfo info)
    {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton)
    {
        // info.id is the cursor adapter's row id, which is the note's _id column.
        activity.database.delete("notes", "_id=" + info.id, null);
        activity.cursor.requery();
    }
}
