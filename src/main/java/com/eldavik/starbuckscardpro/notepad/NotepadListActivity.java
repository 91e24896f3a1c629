/*
 * Note list screen: it shows the title of every row in the notes table through a
 * SimpleCursorAdapter. A tap opens that note in the editor, the add action opens an empty one, and
 * the long-press menu deletes a note after a confirmation. The database and cursor are opened in
 * onCreate and left package-visible so the listeners can delete rows and requery, and both are
 * closed in onDestroy. When the table is empty the editor opens at once, and if that editor is
 * cancelled while the table is still empty the list finishes too.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.R;

public class NotepadListActivity extends ListActivity
{
    /**
     * Opened in onCreate and closed in onDestroy after the cursor.
     */
    SQLiteDatabase database = null;
    /**
     * Rows of _id and title behind the list; requeried on every resume, after a delete and after
     * some results.
     */
    Cursor         cursor   = null;

    /**
     * Starts the editor for the given id, 0 for a new note, always with request code 0, so its
     * result lands in case 0 below.
     */
    final void openNote(long id)
    {
        Intent intent = new Intent(getApplicationContext(), NotepadActivity.class);

        intent.putExtra("_id", id);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
        {
            onActivityResultNotepadListActivity(requestCode, resultCode, data);
        }
    }

    protected void onActivityResultNotepadListActivity(int requestCode, int resultCode, Intent data)
    {
        // The framework's handling runs before the request-specific cases.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        case 0:
            // Every editor launch uses code 0: a cancelled editor with the table still empty, as
            // on a first start with no notes, closes the list as well. Saved notes appear through
            // the requery in onResume.
            if (resultCode == RESULT_CANCELED && cursor != null && cursor.getCount() == 0)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
        default:
            // Other request codes requery only on an OK result.
            if (resultCode == RESULT_OK && cursor != null)
            {
                cursor.requery();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Menu info of the long-pressed row, carrying its id for the delete listener.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean delete;

        switch (item.getItemId())
        {
        case R.id.menu_delete:
            // Showing the dialog does not block; the row is deleted later, in
            // DeleteConfirmListener, when the positive button is pressed.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.menu_delete_note)
                    .setMessage(R.string.info_confirm_delete_note)
                    .setPositiveButton(R.string.delete, new DeleteConfirmListener(this, info))
                    .setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this))
                    .show();
            // True marks the menu item as handled even though the delete is still pending
            // confirmation.
            delete = true;
            break;
        default:
            delete = super.onContextItemSelected(item);
        }

        return delete;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        onCreateNotepadListActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // This menu appears for the list because onCreate registers the list for context menus.
        getMenuInflater().inflate(R.menu.notepad_context_menu, menu);
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
        {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    public void onCreateNotepadListActivity(Bundle savedInstanceState)
    {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String theme = prefs.getString("theme", getString(R.string.preferences_theme_default));

        if (theme.equals("Theme.Black"))
        {
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        }
        else
        {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
        }

        // The theme is set above, before this call and setContentView, so it applies to the
        // layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notepad_list_activity);

        TextView abTitleTextView = (TextView) findViewById(R.id.ab_title);
        abTitleTextView.setText(getTitle());

        ImageView abIconButton = (ImageView) findViewById(R.id.ab_app_icon);
        abIconButton.setOnClickListener(new HomeClickListener(this));

        ImageView abActionButton = (ImageView) findViewById(R.id.ab_action1);
        abActionButton.setOnClickListener(new NewNoteClickListener(this));
        abActionButton.setImageResource(R.drawable.ic_menu_add);
        abActionButton.setVisibility(View.VISIBLE);

        database = (new NotepadDatabaseHelper(this)).getReadableDatabase();

        // No selection or ordering is given; _id is included because SimpleCursorAdapter requires
        // that column.
        cursor = database.query("notes", new String[] { "_id", "title" }, null, null, null, null, null);

        ListView list = getListView();
        // Maps the title column to the single text line of the built-in list item.
        ListAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                cursor, new String[]
                { "title" }, new int[]
                { android.R.id.text1 });

        list.setAdapter(adapter);
        list.setOnItemClickListener(new NoteItemClickListener(this));

        registerForContextMenu(list);

        // With no notes, the editor opens right away on an empty note.
        if (cursor.getCount() == 0)
        {
            openNote(0);
        }
    }

    @Override
    public void onDestroy()
    {
        onDestroyNotepadListActivity();
        Kiwi.onDestroy(this);
    }

    protected void onDestroyNotepadListActivity()
    {
        // The cursor is closed before the database it reads from.
        if (cursor != null)
        {
            cursor.close();
        }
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
        // The activity's own resume work runs before Kiwi's hook.
        onResumeNotepadListActivity();
        Kiwi.onResume(this);
    }

    protected void onResumeNotepadListActivity()
    {
        if (cursor != null)
        {
            // Requeried on every resume, so notes saved or deleted while away show on return.
            cursor.requery();
        }
        super.onResume();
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
