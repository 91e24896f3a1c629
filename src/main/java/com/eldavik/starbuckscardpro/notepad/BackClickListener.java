/*
 * Click handler for the editor's app icon that finishes the activity without saving, keeping the
 * cancelled result set when the editor was created.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    private NotepadActivity activity;

    BackClickListener(NotepadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
