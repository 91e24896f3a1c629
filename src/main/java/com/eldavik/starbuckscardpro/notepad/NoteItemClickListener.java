/*
 * Item click handler for the note list that opens the tapped note, passing the cursor adapter's
 * row id, which is the note's _id column.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.view.View;
import android.widget.AdapterView;

final class NoteItemClickListener implements AdapterView.OnItemClickListener
{
    private NotepadListActivity activity;

    NoteItemClickListener(NotepadListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view,  final int position, final long id)
    {
        activity.openNote(id);
    }
}
