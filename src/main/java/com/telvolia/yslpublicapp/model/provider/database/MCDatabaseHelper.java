/*
 * Owns the app's SQLite file: it creates and upgrades the tables and offers table-agnostic query
 * and insert helpers, plus two lookups on the city table. The content providers construct their
 * own helpers over the same file. getInstance and getDatabase share one static helper, and
 * getDatabase also caches one writable connection. query builds its WHERE clause through
 * createSQL, and queryCityById and querySubCityBySuperId map its cursor rows into OfficialCity
 * objects, closing the cursor themselves.
 */
package com.telvolia.yslpublicapp.model.provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.entity.OfficialCity;

import java.util.ArrayList;
import java.util.List;

public class MCDatabaseHelper extends SQLiteOpenHelper
{
	public static final String	DATABASE_NAME				= "yslpubapp.db";
	public static final String	DATABASE_TABLE_LOGINLOG		= "Loginlog";
	public static final String	DATABASE_TABLE_PRODUCT		= "PDT_Product";
	public static final String	DATABASE_TABEL_VIDEO		= "Play_Video";
	public static final String	DATABASE_TABEL_CITYS		= "Officail_city";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops and recreates the
	 * tables.
	 */
	public static final int		DATABASE_VERSION			= 3;
	/**
	 * The writable connection handed out by getDatabase; it is created on the first call and
	 * reused afterwards.
	 */
	private static SQLiteDatabase mSQLiteDatabase;
    private static MCDatabaseHelper mDatabaseManager;
	private static final String TAG = MCDatabaseHelper.class.getSimpleName();
	/**
	 * Row layout for the city table. _id is the local autoincrement key, while ID and SuperID are
	 * the plain integer columns that queryCityById and querySubCityBySuperId match on.
	 */
	private static final String CREATE_CITYS = "create table if not exists "
			+ DATABASE_TABEL_CITYS 
			+" ("
			+ "_id integer primary key autoincrement,"
			+ "ID integer,"
			+ "Name text,"
			+ "SuperID integer,"
			+ "Level integer"
			+ ")";

	public MCDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 获取当前数据库工具类的instance
	 * @param context
	 * @return
	 */
	public static MCDatabaseHelper getInstance(Context context){
		// Lazily creates the shared helper on the first call; later calls return it and ignore
		// their context.
		if (mDatabaseManager == null ){
			mDatabaseManager = new MCDatabaseHelper(context);
		}
		return  mDatabaseManager;
	}
	
	public static SQLiteDatabase getDatabase(Context context){
		if (mDatabaseManager == null ){
			mDatabaseManager = new MCDatabaseHelper(context);
		}
		// Once opened, the same connection is returned on every later call, whatever context is
		// passed.
		if (mSQLiteDatabase == null ){
			mSQLiteDatabase =  mDatabaseManager.getWritableDatabase();
		}
		return mSQLiteDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// All CREATE statements run in one transaction. Any exception is only logged, so onCreate
		// never throws; the transaction is then rolled back with the open helper's version stamp, so
		// the next open tries again.
		db.beginTransaction();
		try{
			// The ShopCardDBProvider table is created first, inside the same transaction as the
			// rest.
			db.execSQL(ShopCardDBProvider.CREATE_TABLE_SQL);
			Log.e(TAG, "db create success");
			String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_LOGINLOG
					+ " (_id INTEGER PRIMARY KEY autoincrement,username VARCHAR(50),keeppwd VARCHAR(50),logintime VARCHAR(19));";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PRODUCT
					+ "(_id INTEGER PRIMARY KEY autoincrement,ProductCode VARCHAR(10),FullName VARCHAR(40),BarCode VARCHAR(20));"
					+ "CREATE INDEX [idx_PDT_Product_ProductCode] ON " + DATABASE_TABLE_PRODUCT + " (ProductCode);";
			MCLog.v(TAG, sql);
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABEL_VIDEO
					+ "(_id INTEGER PRIMARY KEY autoincrement,AttName VARCHAR(100),ExtName VARCHAR(40),GUID VARCHAR(100),FileSize INTEGER);";
			db.execSQL(sql);
			// The city table is created with IF NOT EXISTS and is not among the tables onUpgrade
			// drops, so its rows survive a version upgrade.
			db.execSQL(CREATE_CITYS);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Log.e(TAG, "db create fail" +e.getMessage());
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change discards all data in these four tables, whatever the old and new
		// numbers are, and then onCreate rebuilds the schema.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_LOGINLOG + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRODUCT + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABEL_VIDEO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + ShopCardDBProvider.DATABASE_TABLE + ";");
		onCreate(db);

	}
	
	/**
	 * Returns a cursor over tableName filtered by equality on the given columns, or null if the
	 * query throws. A null WhereArgs means no filter. One column with one value uses a bound ?
	 * parameter: WhereArgs {"SuperID"} with values {"3"} gives "SuperID= ?" bound to 3. One column
	 * with several values matches any of them, and several columns are paired with the values
	 * index by index and must all match.
	 */
	public Cursor query(String tableName, String[] WhereArgs, String[] WhereArgsValues, String[] column, String orderBy) {
		Cursor query = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			if (WhereArgs == null) {
				query = db.query(tableName, column, null, null, null, null, orderBy);
			} else if (WhereArgs.length == 1) {
				if (WhereArgsValues.length == 1) {
					query = db.query(tableName, column, WhereArgs[0] + "= ?", WhereArgsValues, null, null, orderBy);
				} else {
					// When there is one column and several values, the value count decides how
					// many OR terms createSQL emits.
					String sql = createSQL(WhereArgs, WhereArgsValues, WhereArgsValues.length);
					query = db.query(tableName, column, sql, null, null, null, orderBy);
				}
			} else {
				// The length comes from the column count, so WhereArgsValues must hold at least
				// that many entries.
				String sql = createSQL(WhereArgs, WhereArgsValues, WhereArgs.length);
				query = db.query(tableName, column, sql, null, null, null, orderBy);
			}
			Log.e(TAG, "::query: "+ tableName + "  success");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "::query: "+ tableName + "query error --->>>"+ e.getMessage());
		} finally {
			db.endTransaction();
		}
		return query;
	}

	/**
	 * Builds a literal WHERE clause, quoting each value with sqlEscapeString and inserting column
	 * names unquoted. One column joins its terms with OR: {"ID"} and {"3","5"} yield " ID = '3' or
	 * ID = '5'". Several columns join pairwise with AND: {"ID","Level"} and {"3","2"} yield " ID =
	 * '3' and Level = '2'".
	 */
	private String createSQL(String[] WhereArgs, String[] WhereArgsValues, int length) {
		StringBuffer sql = new StringBuffer(" ");
		if (WhereArgs.length == 1) {
			for (int i = 0; i < length; i++) {
				sql.append(WhereArgs[0] + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(WhereArgsValues[i])));
				if (i < length - 1) {
					sql.append(" or ");
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				sql.append(WhereArgs[i] + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(WhereArgsValues[i])));
				if (i < length - 1) {
					sql.append(" and ");
				}
			}
		}
		return sql.toString();
	}


	
	/**
	 * Inserts one row in its own transaction. An exception from the insert is dropped, and the
	 * connection is closed afterwards.
	 */
	public void insert(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(tableName, null, values);
			db.setTransactionSuccessful();
		}catch (Exception e) {
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
    /**
     * 通过id查找Officail_city的对应city
     * @param id
     * @return
     */
	public OfficialCity queryCityById(String id){
		Cursor myCursor = null;
		OfficialCity officialCity = null;
		try {
			myCursor = query(DATABASE_TABEL_CITYS, new String[]{"ID"}, new String[]{id}, null, null);
			// A city is returned only when exactly one row has this ID. Zero or several matches
			// leave the result null. A null cursor from query also leaves it null, because
			// getCount then throws into the catch below.
			if (myCursor.getCount() == 1) {
				officialCity = new OfficialCity();
				myCursor.moveToFirst();
				int ID = myCursor.getInt(myCursor
						.getColumnIndex("ID"));
				String Name = myCursor.getString(myCursor
						.getColumnIndex("Name"));
				int SuperID = myCursor.getInt(myCursor
						.getColumnIndex("SuperID"));
				int Level = myCursor.getInt(myCursor
						.getColumnIndex("Level"));
				officialCity.setID(ID);
				officialCity.setName(Name);
				officialCity.setSuperID(SuperID);
				officialCity.setLevel(Level);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}
	
		return officialCity;
	}
	
	/**
	 * 通过SuperId查找对应的city
	 * @param id
	 * @return
	 */
	public List<OfficialCity> querySubCityBySuperId(String id) {
		Cursor myCursor = null;
		List<OfficialCity> officialCitys = new ArrayList<OfficialCity>();
		try {
			// Collects every row whose SuperID equals id. No match gives an empty list, and a
			// failure partway through returns the cities read so far; null is never returned.
			myCursor = query(DATABASE_TABEL_CITYS, new String[]{"SuperID"}, new String[]{id}, null, null);
			myCursor.moveToFirst();
			while (!myCursor.isAfterLast()) {
				OfficialCity officialCity = new OfficialCity();
				int ID = myCursor.getInt(myCursor
						.getColumnIndex("ID"));
				String Name = myCursor.getString(myCursor
						.getColumnIndex("Name"));
				int SuperID = myCursor.getInt(myCursor
						.getColumnIndex("SuperID"));
				int Level = myCursor.getInt(myCursor
						.getColumnIndex("Level"));
				officialCity.setID(ID);
				officialCity.setName(Name);
				officialCity.setSuperID(SuperID);
				officialCity.setLevel(Level);
				officialCitys.add(officialCity);

				myCursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}
		return officialCitys;
	}
}
