/*
 * Opens the "starbuckscard.db" SQLite database at schema version 3, with a cards table, a rewards
 * table and a notifications table. onCreate builds all three on a fresh install, and onUpgrade
 * brings an older file up to version 3 according to the version it was at.
 */
package com.eldavik.starbuckscardpro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CardDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Constructs a new instance of CardDatabaseHelper.
	 * @param context The context.
	 */
	public CardDatabaseHelper(Context context)
	{
		super(context, "starbuckscard.db", null, 3);
	}
	
	/**
	 * Called when the database is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Create the 'cards' table.
		database.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, security_code TEXT, balance REAL, last_update INTEGER);");
		
		// Create the 'rewards' table.
		database.execSQL("CREATE TABLE rewards (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, level TEXT, next_level INTEGER, next_free INTEGER);");
		
		// Create the 'notifications' table.
		database.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_id INTEGER, balance REAL, datetime INTEGER);");
	}
	
	/**
	 * Called when the database has been opened.
	 * @param db The database.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
 	{
		super.onOpen(db);
 	}
	
	/**
	 * Called when the database needs to be upgraded.
	 * @param db The database.
	 * @param oldVersion The old database version.
	 * @param newVersion The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Case 1 has no break, so a version-1 database gets the rewards table and then the
		// notifications table; a version-2 database gets only notifications.
		switch (oldVersion)
		{
			case 1:
				// Create the 'rewards' table.
				db.execSQL("CREATE TABLE rewards (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, level TEXT, next_level INTEGER, next_free INTEGER);");
				
			case 2:
				// Create the 'notifications' table.
				db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_id INTEGER, balance REAL, datetime INTEGER);");
				break;
				
			// Any other old version is not migrated step by step: all three tables and their rows
			// are dropped and onCreate rebuilds them empty.
			default:
				// Remove all tables.
				db.execSQL("DROP TABLE cards;");
				db.execSQL("DROP TABLE rewards;");
				db.execSQL("DROP TABLE notifications;");
				// Create all tables.
				this.onCreate(db);
				break;
		}
	}
}
