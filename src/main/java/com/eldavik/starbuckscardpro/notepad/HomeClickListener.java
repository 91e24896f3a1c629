/*
 * Click handler for the note list's app icon that starts MainActivity and then finishes the list.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.content.Intent;
import android.view.View;

import com.eldavik.starbuckscardpro.MainActivity;

final class HomeClickListener implements View.OnClickListener
{
    private NotepadListActivity activity;

    HomeClickListener(NotepadListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v)
    {
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP, a MainActivity already in the task is brought forward and the activities
        // above it are closed, so no second copy is stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
