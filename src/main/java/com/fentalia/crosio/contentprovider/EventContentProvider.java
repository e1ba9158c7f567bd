/*
 * Serves two SQLite tables, event and crossed, through content URIs, each with a collection path
 * and a path ending in a numeric row id. Each operation maps the URI to a table with the static
 * UriMatcher and opens the database through the DatabaseHelper built in onCreate. For id URIs it
 * puts an _ID condition ahead of any caller selection. Writes notify observers of the URI, and
 * query registers its cursor on that URI, so observing cursors learn of changes. Query projections
 * are checked against a fixed column list per table.
 */
package com.fentalia.crosio.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fentalia.crosio.db.DatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class EventContentProvider extends ContentProvider {

	public static final Uri EVENTS_URI = Uri.parse("content://com.fentalia.crosio.contentprovider/"
			+ "events");

	public static final Uri CROSSED_MONTHS_URI = Uri
			.parse("content://com.fentalia.crosio.contentprovider/" + "crossed_months");

	/**
	 * Match codes returned by uriMatcher: the 10x codes are event routes and the 20x codes are
	 * crossed-month routes, and every switch below branches on them.
	 */
	private static final int EVENTS = 101;

	private static final int EVENT = 102;

	private static final int CROSSED_MONTHS = 201;

	private static final int CROSSED_MONTH = 202;

	/**
	 * The '#' wildcard matches only a numeric segment, so a path such as events/abc gives NO_MATCH
	 * and each operation throws for it.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.fentalia.crosio.contentprovider", "events", EVENTS);
		uriMatcher.addURI("com.fentalia.crosio.contentprovider", "events/#", EVENT);
		uriMatcher.addURI("com.fentalia.crosio.contentprovider", "crossed_months", CROSSED_MONTHS);
		uriMatcher
				.addURI("com.fentalia.crosio.contentprovider", "crossed_months/#", CROSSED_MONTH);
	}

	/**
	 * Set in onCreate, which the platform runs before any query or write reaches this provider.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Rejects a projection that names any column outside the table's list. A null projection skips
	 * the check and selects all columns, and duplicate names are harmless because both sides are
	 * sets.
	 */
	private void checkProjection(int type, String[] projection) {
		String[] available = null;
		switch (type) {
			case EVENTS:
			case EVENT:
				available = new String[] { "name", "ongoing", "alarm",
						"start_date", "end_date", "indefinite", BaseColumns._ID };
				break;
			case CROSSED_MONTHS:
			case CROSSED_MONTH:
				available = new String[] { "event_id", "indicator", "value",
						BaseColumns._ID };
		}
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
			case EVENTS:
				rowsDeleted = db.delete("event", selection, selectionArgs);
				break;
			// The path id is ANDed with the caller selection. For example, events/5 with selection
			// ongoing=1 deletes where _ID=5 and ongoing=1, and with no selection the args are
			// dropped.
			case EVENT:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = db.delete("event", BaseColumns._ID + "=" + id, null);
				}
				else {
					rowsDeleted = db.delete("event", BaseColumns._ID + "=" + id + " and "
							+ selection, selectionArgs);
				}
				break;
			case CROSSED_MONTHS:
				rowsDeleted = db.delete("crossed", selection, selectionArgs);
				break;
			case CROSSED_MONTH:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = db.delete("crossed", BaseColumns._ID + "=" + id, null);
				}
				else {
					rowsDeleted = db.delete("crossed", BaseColumns._ID + "=" + id + " and "
							+ selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = 0;
		// Only collection URIs accept inserts, so an id URI such as events/5 throws.
		switch (uriType) {
			case EVENTS:
				id = db.insert("event", null, values);
				break;
			case CROSSED_MONTHS:
				id = db.insert("crossed", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI is the collection URI with the new row's id. If SQLiteDatabase.insert
		// fails, the id is -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int uriType = uriMatcher.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Validation runs before the URI is resolved to a table.
		checkProjection(uriType, projection);
		switch (uriType) {
			case EVENT:
			case EVENTS:
				queryBuilder.setTables("event");
				break;
			case CROSSED_MONTH:
			case CROSSED_MONTHS:
				queryBuilder.setTables("crossed");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// For id URIs, appendWhere adds _ID=<id>, and the builder ANDs it with the caller
		// selection.
		switch (uriType) {
			case EVENT:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;
			case CROSSED_MONTH:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;
		}
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Ties the cursor to the requested URI, so notifyChange from the write methods lets
		// observers re-query.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		String id;
		switch (uriType) {
			case EVENTS:
				rowsUpdated = db.update("event", values, selection, selectionArgs);
				break;
			// Mirrors delete: the path id is prefixed to any caller selection, and with an empty
			// selection the args are ignored.
			case EVENT:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = db.update("event", values, BaseColumns._ID + "=" + id, null);
				}
				else {
					rowsUpdated = db.update("event", values, BaseColumns._ID + "=" + id
							+ " and " + selection, selectionArgs);
				}
				break;
			case CROSSED_MONTHS:
				rowsUpdated = db.update("crossed", values, selection, selectionArgs);
				break;
			case CROSSED_MONTH:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = db.update("crossed", values, BaseColumns._ID + "=" + id,
							null);
				}
				else {
					rowsUpdated = db.update("crossed", values, BaseColumns._ID + "=" + id
							+ " and " + selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Fires whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
