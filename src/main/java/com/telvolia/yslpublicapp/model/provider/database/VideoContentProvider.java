/*
 * Serves the Play_Video table to other components through Android's ContentProvider interface. The
 * static uriMatcher maps the whole-table path to VIDEO and a Play_Video/<GUID> path to VIDEO_GUID,
 * and each operation branches on that code. onCreate must build the MCDatabaseHelper before any
 * other call, since every operation takes its database from it. Inserts answer with a content uri
 * built from the new row id, while updates pick their rows by an AttName value taken from the uri.
 */
package com.telvolia.yslpublicapp.model.provider.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolia.yslpublicapp.common.DATASTRUCTURES;

public class VideoContentProvider extends ContentProvider {

	private MCDatabaseHelper databasehelper;
	/**
	 * Unmatched uris yield NO_MATCH, which getType, insert and query reject with
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int VIDEO = 1;
	private static final int VIDEO_GUID = 2;

	static {
		uriMatcher.addURI("com.telvolia.framework.model.provider.database.VideoContentProvider",
				"Play_Video", VIDEO);
		uriMatcher.addURI("com.telvolia.framework.model.provider.database.VideoContentProvider",
				"Play_Video/*", VIDEO_GUID);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		
		// A Play_Video/<GUID> uri deletes that video alone, within the selection if one is given. On
		// the table uri a null selection deletes every row.
		if (uriMatcher.match(uri) == VIDEO_GUID) {
			selection = DatabaseUtils.concatenateWhere(selection, "GUID=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getPathSegments().get(1) });
		}
		int count = db.delete("Play_Video", selection,
				selectionArgs);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Table uris report a directory MIME type and single-GUID uris an item type.
		switch (uriMatcher.match(uri)) {
		case VIDEO:
			return "vnd.android.cursor.dir/vnd.google.Play_Video";
		case VIDEO_GUID:
			return "vnd.android.cursor.item/vnd.google.Play_Video";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	public Uri insert(Uri uri, ContentValues insertvalues) {
		// Validate the requested uri
		if (uriMatcher.match(uri) != VIDEO) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (insertvalues != null) {
			// Copying leaves the caller's ContentValues unchanged.
			values = new ContentValues(insertvalues);
		} else {
			values = new ContentValues();
		}

		
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		
		// AttName is the null-column hack, so empty values still insert a row, with AttName set to
		// null.
		long rowId = db
				.insert("Play_Video",
						"AttName", values);

		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id reaches the
		// exception below.
		if (rowId > 0) {
			Uri insertedUri = ContentUris.withAppendedId(
					DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, rowId);
			return insertedUri;

		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public boolean onCreate() {
		databasehelper = new MCDatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
				
		SQLiteDatabase db = databasehelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		// Without a sort order, rows come newest first by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}

		switch (uriMatcher.match(uri)) {
		case VIDEO:
			qb.setTables("Play_Video");
			break;
		case VIDEO_GUID:
			qb.setTables("Play_Video");
			// The GUID is escaped into a quoted literal and ANDed with any caller selection.
			qb.appendWhere("GUID=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		
		
		return c;
	}

	public int update(Uri uri, ContentValues updatevalues, String selection,
			String[] selectionArgs) {

		
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		
		// The second path segment is the AttName value to match, and selection and selectionArgs
		// are ignored. For example, Play_Video/intro updates rows whose AttName is "intro". A uri
		// with only one segment makes get(1) throw.
		String videoname = uri.getPathSegments().get(1);
		
		int count = db.update("Play_Video", updatevalues,
				"AttName" + "=?", new String[] { videoname });
		
		return count;

	}

}
