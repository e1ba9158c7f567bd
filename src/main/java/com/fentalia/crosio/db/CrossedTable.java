/*
 * Creates the crossed table, whose rows hold an event_id, an indicator and a value under an
 * autoincrement _ID. The upgrade drops and recreates the table, so stored rows are lost whatever
 * the two versions are.
 */
package com.fentalia.crosio.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CrossedTable implements BaseColumns {

	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE crossed ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "event_id LONG NOT NULL, indicator INTEGER, "
				+ "value INTEGER );";
		db.execSQL(sql);
	}

	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS crossed";
		db.execSQL(sql);
		createTable(db);
	}
}
