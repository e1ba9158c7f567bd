/*
 * Creates the event table, keyed by an autoincrement _ID, with a required name, an ongoing flag,
 * alarm, start and end dates stored as LONG, and an indefinite flag. upgradeTable drops and
 * recreates the table, discarding its stored rows.
 */
package com.fentalia.crosio.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTable implements BaseColumns {

	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE event ( " + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
				+ "ongoing INTEGER, alarm LONG, "
				+ "start_date LONG, end_date LONG, "
				+ "indefinite INTEGER );";
		db.execSQL(sql);
	}

	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS event";
		db.execSQL(sql);
		createTable(db);
	}
}
