/*
 * Click handler for the list's add button; id 0 makes the editor start an empty note instead of
 * loading one.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.view.View;

final class NewNoteClickListener implements View.OnClickListener
{
    private NotepadListActivity activity;

    NewNoteClickListener(NotepadListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.openNote(0);
    }
}
