/*
 * Exposes the Loginlog table of the app database through content URIs. The URI loginlog addresses
 * the whole table, and loginlog/<number> addresses one row by _id. The static UriMatcher turns
 * each incoming URI into one of two codes, and every operation routes on that code. Each operation
 * then works on the SQLiteDatabase from the MCDatabaseHelper that onCreate builds, so onCreate
 * must have run before any other call.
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

public class LoginlogContentProvider extends ContentProvider
{
	private MCDatabaseHelper	databasehelper;
	private static final int	LOGINLOG		= 1;
	private static final int	LOGINLOG_ID	= 2;
	/**
	 * Shared by all instances and filled once in the static block below. In delete, an unmatched
	 * URI falls through to the whole-table delete. getType, insert and query throw
	 * IllegalArgumentException for it.
	 */
	private static final UriMatcher urimathcer;

	static
	{
		urimathcer = new UriMatcher(UriMatcher.NO_MATCH);
		urimathcer.addURI("com.telvolia.framework.model.provider.database.LoginlogContentProvider", "loginlog", LOGINLOG);
		// "#" matches only a numeric segment, so for LOGINLOG_ID the second path segment is
		// digits, which query relies on when it adds that segment to its WHERE clause unquoted.
		urimathcer.addURI("com.telvolia.framework.model.provider.database.LoginlogContentProvider", "loginlog/#", LOGINLOG_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectargs)
	{
		SQLiteDatabase db = this.databasehelper.getWritableDatabase();
		// A loginlog/# URI deletes that row alone, within the selection if one is given. On the
		// table URI a null selection removes every row.
		if (urimathcer.match(uri) == LOGINLOG_ID)
		{
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectargs = DatabaseUtils.appendSelectionArgs(selectargs, new String[] { uri.getPathSegments().get(1) });
		}
		return db.delete(MCDatabaseHelper.DATABASE_TABLE_LOGINLOG, selection, selectargs);
	}

	@Override
	public String getType(Uri uri)
	{
		String reg;
		switch (urimathcer.match(uri))
		{
			case LOGINLOG:
				// The dir type answers for the table URI and the item type for a single row, as
				// ContentResolver.getType reports them.
				reg = "vnd.android.cursor.dir/vnd.google.loginlog";
				break;
			case LOGINLOG_ID:
				reg = "vnd.android.cursor.item/vnd.google.loginlog";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return reg;
	}

	@Override
	public Uri insert(Uri uri, ContentValues insertvalues)
	{
		if (urimathcer.match(uri) != LOGINLOG)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		// The caller's values are copied so their object is left untouched, and a null argument
		// becomes an empty set.
		if (insertvalues != null)
		{
			values = new ContentValues(insertvalues);
		}
		else
		{
			values = new ContentValues();
		}
		SQLiteDatabase db = this.databasehelper.getWritableDatabase();
		long rowId = db.insert(MCDatabaseHelper.DATABASE_TABLE_LOGINLOG, null, values);
		// db.insert returns -1 on failure, and any non-positive id is reported as an SQLException.
		// On success, for example with rowId 7, the result is CONTENT_URI with "/7" appended.
		if (rowId <= 0)
		{
			throw new SQLException("Failed to insert row into " + uri);
		}
		else
		{
			Uri loginInfoUri = ContentUris.withAppendedId(DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, rowId);
			return loginInfoUri;
		}
	}

	@Override
	public boolean onCreate()
	{
		this.databasehelper = new MCDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionargs, String sortorder)
	{
		SQLiteDatabase db = this.databasehelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		// With no sort order given, rows come newest first, since _id is autoincrement.
		if (TextUtils.isEmpty(sortorder))
		{
			orderBy = "_id DESC";
		}
		else
		{
			orderBy = sortorder;
		}
		switch (urimathcer.match(uri))
		{
			case LOGINLOG:
				qb.setTables(MCDatabaseHelper.DATABASE_TABLE_LOGINLOG);
				break;
			case LOGINLOG_ID:
				qb.setTables(MCDatabaseHelper.DATABASE_TABLE_LOGINLOG);
				// SQLiteQueryBuilder ANDs this condition with the caller's selection. For example,
				// loginlog/5 with selection "username=?" returns row 5 only if its username also
				// matches.
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(db, projection, selection, selectionargs, null, null, orderBy);
	}

	@Override
	public int update(Uri uri, ContentValues updatevalues, String selection, String[] selectargs)
	{
		SQLiteDatabase db = this.databasehelper.getWritableDatabase();
		// The id is read from the second path segment, so only loginlog/# URIs carry the value
		// this needs. selection and selectargs are not used, and the row is chosen by _id alone.
		String rowId = uri.getPathSegments().get(1);
		return db.update(MCDatabaseHelper.DATABASE_TABLE_LOGINLOG, updatevalues, "_id=?", new String[]{rowId});
	}
}
