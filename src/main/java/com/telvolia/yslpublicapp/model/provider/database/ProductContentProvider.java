/*
 * Exposes the PDT_Product table of the app database through content URIs. PDT_Product addresses
 * the whole table, and PDT_Product/<code> addresses the rows whose ProductCode equals that
 * segment. Each call matches the URI against the static UriMatcher and then works on the
 * SQLiteDatabase from the MCDatabaseHelper built in onCreate, which must run first. ProductCode
 * carries no unique constraint, so a code URI can stand for several rows.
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

public class ProductContentProvider extends ContentProvider
{
	private MCDatabaseHelper	databasehelper;
	private static final int	PRODUCT		= 1;
	private static final int	PRODUCT_CODE	= 2;
	private static final UriMatcher urimathcer;

	static
	{
		urimathcer = new UriMatcher(UriMatcher.NO_MATCH);
		urimathcer.addURI("com.telvolia.framework.model.provider.database.ProductContentProvider", "PDT_Product", PRODUCT);
		// "*" matches any single text segment, so the code is not limited to digits. Every path
		// below passes it to SQL as a bound argument or an escaped literal.
		urimathcer.addURI("com.telvolia.framework.model.provider.database.ProductContentProvider", "PDT_Product/*", PRODUCT_CODE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		// A PDT_Product/<code> URI deletes the rows of that ProductCode alone, within the selection
		// if one is given. On the table URI a null selection empties the table.
		if (urimathcer.match(uri) == PRODUCT_CODE)
		{
			selection = DatabaseUtils.concatenateWhere(selection, "ProductCode=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
		}
		return db.delete(MCDatabaseHelper.DATABASE_TABLE_PRODUCT, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		String reg;
		switch (urimathcer.match(uri))
		{
			case PRODUCT:
				// The same dir and item pair as for login records, told apart by the pdt_product
				// suffix.
				reg = "vnd.android.cursor.dir/vnd.google.pdt_product";
				break;
			case PRODUCT_CODE:
				reg = "vnd.android.cursor.item/vnd.google.pdt_product";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return reg;
	}

	@Override
	public Uri insert(Uri uri, ContentValues insertvalues)
	{
		if (urimathcer.match(uri) != PRODUCT)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		// The caller's values are copied so their object is left untouched, and null becomes an
		// empty set.
		if (insertvalues != null)
			values = new ContentValues(insertvalues);
		else
			values = new ContentValues();
		SQLiteDatabase db = this.databasehelper.getWritableDatabase();
		long rowId = db.insert(MCDatabaseHelper.DATABASE_TABLE_PRODUCT, null, values);
		// insert reports failure as -1. On success the new row id, for example 12, is appended to
		// the product CONTENT_URI as ".../12".
		if (rowId <= 0)
			throw new SQLException("Failed to insert row into " + uri);
		else
		{
			Uri productUri = ContentUris.withAppendedId(DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, rowId);
			return productUri;
		}
	}

	@Override
	public boolean onCreate()
	{
		this.databasehelper = new MCDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = this.databasehelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		// With no sort order given, the newest rows come first, since _id is autoincrement.
		if (TextUtils.isEmpty(sortOrder))
			orderBy = "_id DESC";
		else
			orderBy = sortOrder;
		switch (urimathcer.match(uri))
		{
			case PRODUCT:
				qb.setTables(MCDatabaseHelper.DATABASE_TABLE_PRODUCT);
				break;
			case PRODUCT_CODE:
				qb.setTables(MCDatabaseHelper.DATABASE_TABLE_PRODUCT);
				qb.appendWhere("ProductCode=");
				// The code is quoted and escaped as an SQL string literal, so the segment A01
				// gives ProductCode='A01'. The builder then ANDs this with any caller selection.
				qb.appendWhereEscapeString(uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public int update(Uri uri, ContentValues updatevalues, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = this.databasehelper.getWritableDatabase();
		// The product code comes from the second path segment, so only PDT_Product/<code> URIs
		// carry the value this needs. Every row with that code gets the new values, and the
		// caller's selection is not used.
		String productcode =uri.getPathSegments().get(1);
		return db.update(MCDatabaseHelper.DATABASE_TABLE_PRODUCT, updatevalues, "ProductCode=?", new String[]{productcode});
	}
}
