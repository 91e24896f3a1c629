/*
 * Save action of the note editor: it reads and trims the title and content, updates the existing
 * row or inserts a new one, then confirms with a toast and finishes with an OK result.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldavik.starbuckscardpro.R;

final class SaveClickListener implements View.OnClickListener
{
    private NotepadActivity activity;

    SaveClickListener(NotepadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        EditText titleEditText = (EditText) activity.findViewById(R.id.title);
        EditText contentEditText = (EditText) activity.findViewById(R.id.content);
        ContentValues values = new ContentValues(2);
        String title = titleEditText.getText().toString().trim();

        if (title.length() <= 0)
        {
            // A title of only spaces trims to empty, and the field's hint text is saved as the
            // title instead.
            title = titleEditText.getHint().toString().trim();
        }

        String content = contentEditText.getText().toString().trim();

        values.put("title", title);
        values.put("content", content);

        if (activity.noteId > 0)
        {
            activity.database.update("notes", values, "_id=" + activity.noteId, null);
        }
        else
        {
            // insert returns the new row id, or -1 if the insert fails, and that value is stored
            // as noteId.
            activity.noteId = activity.database.insert("notes", null, values);
        }

        Toast.makeText(activity, R.string.info_note_saved, Toast.LENGTH_SHORT).show();

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
