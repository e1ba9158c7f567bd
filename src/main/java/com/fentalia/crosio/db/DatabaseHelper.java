/*
 * Opens the app's SQLite database, creating the event and crossed tables on first use and
 * rebuilding both when the stored version is older than DATABASE_VERSION. EventContentProvider
 * builds one of these in its onCreate.
 */
package com.fentalia.crosio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "com.fentalia.crosio.db";

	/**
	 * Raising this makes onUpgrade run, which drops every row in both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		EventTable.createTable(db);
		CrossedTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		EventTable.upgradeTable(db, oldVersion, newVersion);
		CrossedTable.upgradeTable(db, oldVersion, newVersion);
	}

}
