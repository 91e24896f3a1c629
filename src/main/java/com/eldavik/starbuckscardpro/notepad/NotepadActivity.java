/*
 * Note editor screen: it applies the preferred theme and builds a custom title bar with a back
 * icon and a save action. When started with a positive _id extra, it also loads that note's title
 * and content from the notes table. The open database and noteId are package-visible:
 * SaveClickListener uses them to write the note, and TitleKeyListener mirrors the title into the
 * bar. Each lifecycle callback runs the activity's own work first and then the matching Kiwi hook.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.R;

public class NotepadActivity extends Activity
{
    /**
     * Id of the note being edited; 0 means a new note, and SaveClickListener replaces it with the
     * id of the inserted row.
     */
    Long                       noteId;

    /**
     * Writable handle opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase             database        = null;

    private View.OnKeyListener keyListener     = new TitleKeyListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Kiwi gets the result first; only results it does not handle go to the default behaviour.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        onCreateNotepadActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        // For ids Kiwi recognises it returns its own dialog; any other id falls through to the
        // platform.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
        {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    public void onCreateNotepadActivity(Bundle savedInstanceState)
    {
        // With readAgain false, defaults are written only the first time, leaving values the user
        // has already set untouched.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String theme = prefs.getString("theme", getString(R.string.preferences_theme_default));

        // Any theme value other than Theme.Black, including a missing one, gives the light theme.
        if (theme.equals("Theme.Black"))
        {
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        }
        else
        {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
        }

        // setTheme has to run before super.onCreate and setContentView for the theme to reach the
        // inflated views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notepad_activity);

        // Cancelled is the result unless the save action replaces it with OK.
        setResult(RESULT_CANCELED);

        TextView abTitleTextView = (TextView) findViewById(R.id.ab_title);
        abTitleTextView.setText(getTitle());

        ImageView abIconButton = (ImageView) findViewById(R.id.ab_app_icon);
        abIconButton.setOnClickListener(new BackClickListener(this));

        ImageView abActionButton = (ImageView) findViewById(R.id.ab_action1);
        abActionButton.setOnClickListener(new SaveClickListener(this));
        abActionButton.setImageResource(R.drawable.ic_menu_save);
        abActionButton.setVisibility(View.VISIBLE);

        EditText titleEditText = (EditText) findViewById(R.id.title);
        EditText contentEditText = (EditText) findViewById(R.id.content);

        // A missing extra reads as 0, which is the new-note case.
        noteId = getIntent().getLongExtra("_id", 0);

        database = (new NotepadDatabaseHelper(this)).getWritableDatabase();

        if (noteId > 0)
        {
            Cursor cursor = database.query("notes", new String[]
            { "title", "content" }, "_id=" + noteId, null, null, null, null);

            try
            {
                // The stored title fills both the title field and the title bar.
                cursor.moveToFirst();

                titleEditText.setText(cursor.getString(cursor.getColumnIndex("title")));
                abTitleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));
                contentEditText.setText(cursor.getString(cursor.getColumnIndex("content")));
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        // Attached after loading, so only later typing updates the title bar.
        titleEditText.setOnKeyListener(keyListener);
    }

    public void onDestroy()
    {
        // The database is closed and the framework's onDestroy runs before Kiwi's hook.
        onDestroyNotepadActivity();
        Kiwi.onDestroy(this);
    }

    protected void onDestroyNotepadActivity()
    {
        if (database != null)
        {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Kiwi.onStop(this);
    }
}
