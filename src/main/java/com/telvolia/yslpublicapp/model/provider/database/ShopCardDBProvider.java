/*
 * Stores members' shopping-cart rows in the SQLite table myshopcart, whose schema CREATE_TABLE_SQL
 * defines, through a shared MCDatabaseHelper. insertGift and insertProduct flatten Gift and
 * Product objects into ContentValues. The update helpers likewise build ContentValues before
 * passing them to one of the transactional writers. Every write method opens the writable
 * database, runs one statement inside a transaction, ends it and closes the database, and returns
 * -1 when the statement throws. Queries return open Cursors, which the caller must close.
 */
package com.telvolia.yslpublicapp.model.provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.Product;

/**
 * 描述 购物车数据库操作
 * 
 */
public class ShopCardDBProvider {

	private static final String TAG = ShopCardDBProvider.class.getSimpleName();

	/**
	 * These column names are shared by the schema string and every query below. giftID holds
	 * either a gift or a product ID, and giftPoint holds either points or a price, depending on
	 * which insert method wrote the row.
	 */
	public static String DATABASE_TABLE = "myshopcart";
	public static String COLUMN_ID = "_id";
	public static String COLUMN_MEMBERID = "memberID";
	public static String COLUMN_GIFTID = "giftID";
	public static String COLUMN_GIFTNAME = "giftName";
	public static String COLUMN_GIFTPOINT = "giftPoint";
	public static String COLUMN_GIFTICON = "giftIconGUID";
	public static String COLUMN_GIFTTYPE = "giftType";
	public static String COLUMN_RETAILER = "Retailer";
	public static String COLUMN_GIFTNUMBER="buyNumber";

	/**
	 * Gifts and products share this one table and are told apart by giftType. The autoincrement
	 * _id key is the value that updateGift and deleteGiftById match on.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ("
			+ COLUMN_ID + " integer primary key autoincrement,"+COLUMN_GIFTID+" integer,"
			+ COLUMN_MEMBERID + " integer,"
			+ COLUMN_GIFTNAME + " text,"
			+ COLUMN_GIFTPOINT + " float,"
			+ COLUMN_GIFTNUMBER + " integer,"
			+ COLUMN_GIFTICON + " text,"
			+ COLUMN_GIFTTYPE + " integer,"
			+ COLUMN_RETAILER + " INTEGER"
			+ ");";

	private MCDatabaseHelper dbHelper;
	/**
	 * A null context kills the current process instead of fetching the helper.
	 */
	public ShopCardDBProvider(Context context) {

		if (dbHelper == null) {
			if (context == null) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			dbHelper = MCDatabaseHelper.getInstance(context);
		}
	}

	public void dbclose() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Returns the new _id, or -1 if the insert fails or throws. The transaction is marked
	 * successful only after insert returns, so a thrown exception rolls it back.
	 */
	public long insertMyShopCart(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		long rownumber = -1;
		try {
			rownumber = db.insert(DATABASE_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rownumber;
	}
	public long insertGift(Gift gift,int memberID, int buyNumber,int giftType,int Retailer) {

		long rownumber = -1;
		// A zero quantity adds nothing and returns -1; negative quantities are still stored.
		if (gift == null||buyNumber==0)
			return rownumber;
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEMBERID, memberID);
		values.put(COLUMN_GIFTID, gift.getID());
		values.put(COLUMN_GIFTNAME, gift.getName());
		values.put(COLUMN_GIFTPOINT, gift.getActPoints());
		values.put(COLUMN_GIFTICON, gift.getImageGUID());
		values.put(COLUMN_GIFTNUMBER, buyNumber);
		values.put(COLUMN_GIFTTYPE, giftType);
		values.put(COLUMN_RETAILER, Retailer);

		rownumber = this.insertMyShopCart(values);

		return rownumber;
	}
	public long insertProduct(Product product,int memberID, int buyNumber,int giftType,int Retailer) {

		long rownumber = -1;
		if (product == null||buyNumber==0)
			return rownumber;
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEMBERID, memberID);
		values.put(COLUMN_GIFTID, product.getID());
		values.put(COLUMN_GIFTNAME, product.getName());
		// The product's actual price goes into the giftPoint column, so gift rows and product rows
		// share one price-or-points field.
		values.put(COLUMN_GIFTPOINT, product.getActPrice());
		values.put(COLUMN_GIFTICON, product.getImageGUID());
		values.put(COLUMN_GIFTNUMBER, buyNumber);
		values.put(COLUMN_GIFTTYPE, giftType);
		values.put(COLUMN_RETAILER, Retailer);

		rownumber = this.insertMyShopCart(values);

		return rownumber;
	}

	public int updateProduct(int GiftID,float stdprice,int Retailer) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GIFTPOINT, stdprice);
		values.put(COLUMN_RETAILER, Retailer);
		return this.updateGift(values, GiftID);
	}
	/**
	 * GiftID is compared with the _id row key that insertMyShopCart returns, not with the giftID
	 * column. For example, GiftID 5 becomes the argument "5" and updates the row whose _id is 5.
	 * Returns the changed row count, 0 if no row matched, or -1 if the update threw.
	 */
	public int updateGift(ContentValues values, int GiftID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int rownumber = -1;
		try {
			rownumber = db.update(DATABASE_TABLE, values, COLUMN_ID + "=?",
					new String[] { GiftID + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rownumber;
	}
	
	public int updateRetailer(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int rownumber = -1;
		try {
			// Applies the values to every row with giftType 2, for all members.
			rownumber = db.update(DATABASE_TABLE, values, COLUMN_GIFTTYPE + "=?",
					new String[] { "2"}); //更新零售商id 是更新 gift_type=2 的数据
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rownumber;
	}

	public int deleteGiftById(int GiftID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int rownumber = -1;
		try {
			rownumber = db.delete(DATABASE_TABLE, COLUMN_ID + "=?",
					new String[] { GiftID + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rownumber;
	}
	
	/**
	 * Removes all of one member's rows of one type and returns how many were removed. For example,
	 * member 7 with type 2 deletes every type-2 row for member 7.
	 */
	public int deleteGiftByMemberId(int MemberId,int giftType) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int rownumber = -1;
		try {
			rownumber = db.delete(DATABASE_TABLE, COLUMN_MEMBERID + "=? and "+COLUMN_GIFTTYPE+"=?",
					new String[] { MemberId + "" ,giftType+""});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rownumber;
	}
	public int updateProductNumber(int GiftID,int GiftNumber,int Retailer)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_GIFTNUMBER, GiftNumber);
		values.put(COLUMN_RETAILER, Retailer);
		return this.updateGift(values, GiftID);
	}
	
	public int updateGiftNumber(int GiftID,int GiftNumber)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_GIFTNUMBER, GiftNumber);
		return this.updateGift(values, GiftID);
	}
	
	/**
	 * 更新零售商ID
	 */
	public int updateProductRetailer(int GiftID ,int Retailer)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_RETAILER, Retailer);
		return this.updateRetailer(values);
	}
	
//查询本地购物车信息
	public Cursor queryMyshopCart(int memberID,int giftType) 
	{
		// The ints are passed to MCDatabaseHelper.query as strings; for example, member 7 and type
		// 1 become "7" and "1".
		Cursor cursor = dbHelper.query(
				DATABASE_TABLE, new String[] { COLUMN_MEMBERID, COLUMN_GIFTTYPE },
				new String[] { memberID+"", giftType+""}, null, null);

		return cursor;
	}

	
	//根据会员id和物品id查询购物车记录
	public Cursor queryShopcartById(int memberID,int GiftID) {
		Cursor shopcardCursor = dbHelper.query(
				DATABASE_TABLE, new String[] { COLUMN_MEMBERID, COLUMN_GIFTID },
				new String[] { memberID+"", GiftID + "" }, null, null);

		// getCount runs the query, so the cursor is already filled when it is returned.
		Log.d("cody","query shopcard db by " + GiftID+" count "+shopcardCursor.getCount());
		return shopcardCursor;
	}

	//根据会员id、物品id和类型查询购物车记录
	public Cursor queryShopcartById(int memberID,int GiftID,int giftType) {
		// A null projection returns every column. The cursor comes from the readable database and
		// stays open for the caller.
		return dbHelper.getReadableDatabase().query(DATABASE_TABLE, null, COLUMN_MEMBERID + "=? and " + COLUMN_GIFTID + "=? and " + COLUMN_GIFTTYPE + "=?",
				new String[] { memberID + "", GiftID + "", giftType + "" }, null, null, null);
	}

}
