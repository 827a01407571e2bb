/*
 * Wraps the ContentResolver for local rows of login history, attachment/video records and
 * products. One lazily created instance is shared through getInstatince. Init must run first: it
 * stores the Context every other method reaches through _context, and it opens and closes the
 * database once through MCDatabaseHelper so the database gets created or upgraded. Video rows are
 * keyed by GUID: AddVideos deletes one fixed GUID, then uses QueryVideo to check each item before
 * AddVideo inserts it.
 */
package com.telvolia.yslpublicapp.model.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvolia.yslpublicapp.common.DATASTRUCTURES;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.PDT_Product;
import com.telvolia.yslpublicapp.model.provider.database.MCDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MCDBProvider {
	/**
	 * Creates the instance on the first call and returns the same object afterwards. The
	 * constructor is public, so other instances can exist, and each one needs its own Init.
	 */
	public static MCDBProvider getInstatince() {
		if (null == _this) {
			_this = new MCDBProvider();
		}
		return _this;
	}

	public MCDBProvider() {
		this._context = null;
		this._bInitialized = false;
	}
	/*******************************基础变量申明区*************************************/
	private final String TAG = "MCDBProvider";
	private static MCDBProvider _this = null;
	private Context _context = null;
	private Boolean _bInitialized = false;

	/**
	 * The flag is set before any database work. A second call returns SUCCESS at once and keeps
	 * the Context from the first call; it does not replace it with the new argument.
	 */
	public DONERESULT.ERRORCODE Init(Context context) {
		MCLog.v(TAG, "Init");
		if (_bInitialized) {
			return DONERESULT.ERRORCODE.SUCCESS;
		} else {
			_bInitialized = true;
		}
		MCDatabaseHelper mcDBeHelper = new MCDatabaseHelper(context);
		// getReadableDatabase makes the helper create or upgrade the schema. The handle is closed
		// straight away because later access goes through the ContentResolver.
		SQLiteDatabase db = mcDBeHelper.getReadableDatabase();
		db.close();
		_context = context;
		return DONERESULT.ERRORCODE.SUCCESS;
	}

	/**
	 * 析构函数，
	 */
	public void Deinit() {
	}

	/**
	 * Writes one login-log row: username, keeppwd as 1 or 0, and logintime as text in yyyy-MM-dd
	 * HH:mm:ss in the default time zone. Because of that format, the text values sort in time
	 * order.
	 */
	public DONERESULT.ERRORCODE Login(String accountno, String password,
			boolean keeppwd, String deviceid) {

		// save login info to local
		ContentValues loginlogValues = new ContentValues();
		loginlogValues.put("username", accountno);
		if (keeppwd) {
			loginlogValues.put("keeppwd", 1);
		} else {
			loginlogValues.put("keeppwd", 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		loginlogValues.put("logintime",
				sdf.format(new Date(System.currentTimeMillis())));
		_context.getContentResolver().insert(
				DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, loginlogValues);
		return DONERESULT.ERRORCODE.SUCCESS;
	}

	/**
	 * 添加视频信息表
	 * @param listatts
	 * @return
	 */
	public DONERESULT.ERRORCODE AddVideos(ArrayList<Attachment> listatts) {
		//删除静态视频
		DeleteVideo("1dc7ee7f-442a-4adf-9305-1d7a6e35a240");
		
		// An item is inserted only when QueryVideo returns no GUID, which is how a missing
		// row is detected. Calling this again with the same list therefore adds no second copy.
		for (Attachment att : listatts) {
			//先查询，按GUID，查询到的记录数如果大于0，不添加
			if (QueryVideo(att.getGUID()).getGUID() == null) {
				
				AddVideo(att);
			}
		}
		return DONERESULT.ERRORCODE.SUCCESS;
	}
	
	/**
	 * 添加到附件表或视频信息表
	 * @param att
	 * @return
	 */
	public DONERESULT.ERRORCODE AddVideo(Attachment att) {
		
		ContentValues attvalues = new ContentValues();
		// AttName is the GUID plus the extension. For example, GUID "abc" with ExtName "mp4" gives
		// "abc.mp4", the same name DownLoadTransport uses for the saved file.
		attvalues.put("AttName", att.getGUID() +"."+ att.getExtName());
		attvalues.put("ExtName", att.getExtName());
		attvalues.put("GUID", att.getGUID());
		attvalues.put("FileSize",att.getFileSize());
		_context.getContentResolver().insert(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, attvalues);
		return DONERESULT.ERRORCODE.SUCCESS;
	}
	
	/**
	 * 根据视频的GUID，从附件表或视频信息表中删除指定视频
	 * @param Guid
	 * @return
	 */
	public DONERESULT.ERRORCODE DeleteVideo(String Guid) {
		// Returns FAILED when no row matched, for example when the same GUID is deleted a second
		// time.
		int result=_context.getContentResolver().delete(DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI,"GUID=?",new String[]{Guid});
		return result>0?DONERESULT.ERRORCODE.SUCCESS:DONERESULT.ERRORCODE.FAILED;
	}
	
	/**
	 * 根据视频的GUID，从附件表或视频信息表返回指定视频的信息
	 * @param Guid
	 * @return
	 */
	public Attachment QueryVideo(String Guid) {
		// When no row matches, the result is an empty Attachment rather than null; AddVideos
		// detects that case by a null GUID. Only the first matching row is read.
		Attachment att=new Attachment();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, new String[] {
						"AttName","ExtName","GUID","FileSize" },"GUID=?",new String[]{Guid}, null);
		if (cr != null && cr.moveToFirst()) {
			att.setAttName(cr.getString(cr.getColumnIndexOrThrow("AttName")));
			att.setExtName(cr
					.getString(cr.getColumnIndexOrThrow("ExtName")));
			att.setGUID(cr.getString(cr
					.getColumnIndexOrThrow("GUID")));
			// FileSize is read as text and parsed, so a null or non-numeric value throws
			// NumberFormatException.
			att.setFileSize(Integer.valueOf(cr.getString(cr
					.getColumnIndexOrThrow("FileSize"))));
			
		}
		if (cr != null) {
			cr.close();
		}
		return att;
	}
	
	/**
	 * 视频信息表的内容返回
	 * @return
	 */
	public ArrayList<Attachment> QueryVideos() {
		ArrayList<Attachment> listatts = new ArrayList<Attachment>();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, new String[] {
						 "AttName","ExtName", "GUID","FileSize"}, null, null,"_id");
		// Rows come back in _id order. On an empty table moveToFirst fails, isAfterLast is already
		// true, and an empty list is returned.
		cr.moveToFirst(); 
		while (!cr.isAfterLast()) {
			Attachment att=new Attachment();
			att.setAttName(cr.getString(cr.getColumnIndexOrThrow("AttName")));
			att.setExtName(cr
					.getString(cr.getColumnIndexOrThrow("ExtName")));
			att.setGUID(cr.getString(cr
					.getColumnIndexOrThrow("GUID")));
			att.setFileSize(Integer.valueOf(cr.getString(cr
					.getColumnIndexOrThrow("FileSize"))));
			listatts.add(att);
			cr.moveToNext();
		}
		cr.close();
		return listatts;
	}
	/**********************************产品信息*************************/
	
	public DONERESULT.ERRORCODE AddProduct(ArrayList<PDT_Product> listProduct)
	{
		// Inserts without checking for an existing row, so passing the same product twice stores
		// it twice.
		for (PDT_Product pdt_Product : listProduct) {
			ContentValues productvalues = new ContentValues();
			productvalues.put("ProductCode", pdt_Product.getProductCode());
			productvalues.put("FullName", pdt_Product.getFullName());
			productvalues.put("BarCode",pdt_Product.getBarCode());
			_context.getContentResolver().insert(
					DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, productvalues);
		}
		
		return DONERESULT.ERRORCODE.SUCCESS;
	}
	
	public ArrayList<PDT_Product> GetProducts(String condition)
	{
		ArrayList<PDT_Product> listProduct = new ArrayList<PDT_Product>();
		// condition is used as a raw selection with no arguments; null returns every row.
		Cursor cursor = _context.getContentResolver().query(
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, new String[] {"_id","FullName", "ProductCode"}, condition, null,"_id");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PDT_Product pdt = new PDT_Product();
			// Reads columns by position in the projection: index 1 is FullName and 2 is
			// ProductCode. Reordering the projection means changing these indexes too.
			pdt.setFullName(cursor.getString(1));
			pdt.setProductCode(cursor.getString(2));
			listProduct.add(pdt);
			cursor.moveToNext();
		}
		cursor.close();
		return listProduct;
	}
	
}
