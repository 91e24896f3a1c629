/*
 * Opens notes.db at schema version 1 and, on first use, creates its single notes table with an
 * autoincrement _id and title and content text columns.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotepadDatabaseHelper extends SQLiteOpenHelper
{
    public NotepadDatabaseHelper(Context context)
    {
        super(context, "notes.db", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT);");
    }

    @Override
    public final void onOpen(final SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase database, int old, final int newVersion)
    {
        // An old version of 1 leaves the table as it is; any other version reaches the default
        // branch, which discards all stored notes.
        switch (old)
        {
        case 1:
            break;
        default:
            // any other old version: drop and recreate the table
            database.execSQL("DROP TABLE notes;");
            database.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT);");
        }
    }
}
