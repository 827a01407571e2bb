package com.telvolia.yslpublicapp.common;

import android.net.Uri;
import android.provider.BaseColumns;

//Bean、常量组定义
public class DATASTRUCTURES {
	// #region 表常量定义
	// -------------------------------------------------------------
	// 数据提供者定义
	public static final String DBLOGINLOG_AUTHORITY = "com.telvolia.framework.model.provider.database.LoginlogContentProvider";
	/**
	 * Authority for the product table; PDT_PRODUCTDBCOLUMNS appends /PDT_Product to it, so
	 * renaming this string moves that URI too.
	 */
	public static final String DBPDT_PRODUCT_AUTHORITY = "com.telvolia.framework.model.provider.database.ProductContentProvider";

	// 登录日志表
	public static final class LOGINLOGDBCOLUMNS implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBLOGINLOG_AUTHORITY + "/loginlog");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of loginlog.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.loginlog";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single loginlog.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.loginlog";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		/**
		 * 用户名
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String USERNAME = "username";
		/**
		 * 记录密码
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String KEEPPWD = "keeppwd";
		/**
		 * 登录时间
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String LOGINTIME = "logintime";

	}

	// -----------------------------------------------------------
    public static final String DBPLAY_VIDEO = "com.telvolia.framework.model.provider.database.VideoContentProvider";
	//视频播放表 Play_Video表
	public static final class PLAY_VIDEODBCOLUMNS implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBPLAY_VIDEO + "/Play_Video");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of notes.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.Play_Video";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * note.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.Play_Video";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		//附件GUID
		public static final String GUID = "GUID";

		//附件名称
		public static final String ATTNAME = "AttName";

		/**
		 * Column key ExtName; unlike its neighbours, the constant name keeps the column's mixed
		 * case.
		 */
		public static final String ExtName="ExtName";

		//附件大小
		public static final String FILESIZE="FileSize";




	}

	// -----------------------------------------------------------
	//产品字典表 Product表
	public static final class PDT_PRODUCTDBCOLUMNS implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DBPDT_PRODUCT_AUTHORITY + "/PDT_Product");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of notes.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.pdt_product";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * note.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.pdt_product";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		/**
		 * 产品名称。
		 * <P>
		 * Type: String
		 * </P>
		 */
		public static final String FULLNAME = "FullName";
		//规格
		public static final String SPEC="Spec";

		//条码
		public static final String BARCODE="BarCode";

		//产品内码
		public static final String PRODUCTCODE="ProductCode";

		//点数
		public static final String PNTPOINTS="PNTPoints";




	}

	// -----------------------------------------------------------
	// #endregion
	// #region 会员管理模块
	public static final class MEMBERMANAGE {
		// 模块ID
		public int MEMBER = 2000;
		// 查询会员
		public int SEARCHMEMBER = MEMBER + 1;
		// 新增会员
		public int ADDMEMBER = MEMBER + 2;
	}

	// #endregion
	// #region API请求对象
	// -----------------------------------------------------------

	public static final class LOGININF {
		/**
		 * Mirrors the USERNAME column of LOGINLOGDBCOLUMNS.
		 */
		public String username;// 返回用户名
		/**
		 * LOGINLOGDBCOLUMNS has no password column, so this field has no counterpart in that
		 * table.
		 */
		public String password;// 返回用户密码
		/**
		 * Boolean here, while the keeppwd column is documented as INTEGER, so reads and writes
		 * must map between the two.
		 */
		public boolean keeppwd;// 是否保存密码
	}

	// #endregion
}
