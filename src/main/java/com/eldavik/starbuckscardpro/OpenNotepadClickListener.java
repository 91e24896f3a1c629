/*
 * Click handler on the main screen that starts NotepadListActivity from the notepad package. It
 * uses the application context and no extras, and no result comes back to MainActivity.
 */
package com.eldavik.starbuckscardpro;

import android.content.Intent;
import android.view.View;

import com.eldavik.starbuckscardpro.notepad.NotepadListActivity;

final class OpenNotepadClickListener implements View.OnClickListener {

    private MainActivity activity;

    OpenNotepadClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), NotepadListActivity.class));
    }

}
