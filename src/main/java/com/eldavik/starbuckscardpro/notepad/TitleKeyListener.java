/*
 * Key listener on the editor's title field that copies its current text into the title bar on each
 * key release, so the bar follows the title while typing.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.R;

final class TitleKeyListener implements View.OnKeyListener
{
    private NotepadActivity activity;

    TitleKeyListener(NotepadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            EditText titleEditText = (EditText) activity.findViewById(R.id.title);
            TextView abTitleTextView = (TextView) activity.findViewById(R.id.ab_title);

            abTitleTextView.setText(titleEditText.getText().toString());
        }

        // Returning false leaves the event unconsumed, so the field still handles the key as
        // usual.
        return false;
    }
}
