/*
 * Wraps one Android SharedPreferences file, named at construction, with typed getters and setters
 * keyed by the string constants declared here. String and object values pass through
 * Tools.Base64Object before being stored as strings, and through Tools.DeBase64Object when read
 * back. Int, long and boolean values are stored natively. One Editor is obtained in the
 * constructor and shared by every setter, and each setter commits at once, so the value is written
 * before the call returns.
 */
package com.telvolia.yslpublicapp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvolia.yslpublicapp.util.Tools;

public class SharePreferenceUtil {
	/**
	 * Mutable static flag shared by all instances, not a preference key; nothing in this class
	 * reads or writes it.
	 */
	public static boolean PREFERENCES_ISFIRST = true;
	/**
	 * File name constant that callers may pass as Table_Name; the constructor itself never uses
	 * it.
	 */
	public static final String PREFERENCESNAME = "MCSPreferences";
	private SharedPreferences.Editor editor;

	/**
	 * These strings are the stored keys, so renaming one leaves values already saved under the old
	 * name unreachable.
	 */
	public static final String PREFERENCES_USERNAME = "UserName";
	public static final String PREFERENCES_PASSWORD = "Password";
	public static final String PREFERENCES_USERINFO = "UserInfo";
	public static final String PREFERENCES_MEMBER = "Member";
	public static final String PREFERENCES_USERID = "UserID";
	public static final String PREFERENCES_ISFIRSTINTIPS = "IsFirstInTips";
	public static final String PREFERENCES_AUTHKEY = "AuthKey";
	public static final String PREFERENCES_CMCLIENT = "CMClient";
	public static final String PREFERENCES_CLIENTLIST = "ClientList";
	public static final String PREFERENCES_DIALOGIMAGE = "DialogImage";
	public static final String PREFERENCES_INTEGRALHELP = "IntegralHelp";

	public static final String PREFERENCES_ISFIRSTLOGIN = "IsFirstLogin";
	public static final String PREFERENCES_PRODUCTCATALOG = "ProductCatalog";
	public static final String PREFERENCES_PRODUCTS = "ProductS";
	public static final String PREFERENCES_GIFTCATALOG = "GiftCatalog";
	public static final String PREFERENCES_GIFTS = "GiftS";
	public static final String PREFERENCES_AMAPLOCATION = "AMapLocation";
	public static final String PREFERENCES_LASTACTIVETIME = "LastActiveTime";
	public static final String PREFERENCES_COLLECTEDKB = "CollectedKB";
	public static final String PREFERENCES_COLLECTEDGIFT = "CollectedGift";
	public static final String PREFERENCES_ISFIRSTOPEN = "IsFirstOpen";
	public static final String PREFERENCES_SERVERVERSION = "ServerVersion";
	public static final String PREFERENCES_LOCALVERSION = "LocalVersion";
	public static final String PREFERENCES_ISUPGRADE = "IsUpgrade";
	public static final String PREFERENCES_OFFICIALCITY = "OfficialCity";
	public static final String PREFERENCES_GETGIFTINFOTIME = "GetGIFTInfoTime";
	public static final String PREFERENCES_GETINFOTIME = "GetPDTInfoTime";

	public static final String PREFERENCES_APUSERNAME = "APUserName";
	public static final String PREFERENCES_APPASSWORD = "APPassword";
	public static final String PREFERENCES_APAUTHKEY = "APAuthKey";
	public static final String PREFERENCES_APUSERINFO = "APUserInfo";
	public static final String PREFERENCES_PMINRT = "PromotorInRetailer";
	public static final String PREFERENCES_PNTGIFTS = "PntGifts";
	public static final String PREFERENCES_PNTGIFTSGETTIME = "PntGiftsGetTime";

	public static final String PREFERENCES_DATAARRAY = "DataArray";

	public static final String PREFERENCES_ADVERTISEMENTLIST = "AdvertisementList";

	public static final String PREFERENCES_PUSHALIAS = "PushAlias";

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String Table_Name) {
		// MODE_PRIVATE keeps the file readable only by this app.
		sp = context.getSharedPreferences(Table_Name,
				Context.MODE_PRIVATE);

		// This single Editor lives as long as the object; every setter stages its change on it and
		// commits immediately.
		this.editor = sp.edit();
	}

	public void setStringValue(String Key, String Value) {
		String valueBase64 = Tools.Base64Object(Value);
		editor.putString(Key, valueBase64);
		// commit() writes synchronously, and its boolean success result is not checked here.
		editor.commit();
	}

	public String getStringValue(String Key) {
		// A missing key reads as the empty default before decoding, and the cast assumes the key
		// was written by setStringValue with a String.
		String value = (String) Tools.DeBase64Object(sp.getString(Key, ""));
		// A null or "[]" result is turned into "", so this method never returns null.
		if ("[]".equals(value) || value == null) {
			value = "";
		}
		return value;
	}

	public void setIntValue(String Key, int Value) {
		editor.putInt(Key, Value);
		editor.commit();
	}

	public int getIntValue(String Key) {
		// A missing key yields 1, not 0; use the two-argument overload for a different default.
		return sp.getInt(Key, 1);
	}

	public int getIntValue(String Key, int defaultvalue) {
		return sp.getInt(Key, defaultvalue);
	}

	public Object GetObjectValue(String key) {
		// Unlike getStringValue, a missing key passes null to the decoder, and the result is
		// returned unchecked.
		return Tools.DeBase64Object(sp.getString(key, null));
	}

	public void setObjectValue(String Key, Object Value) {
		String valueBase64 = Tools.Base64Object(Value);
		editor.putString(Key, valueBase64);
		editor.commit();
	}

	public void Remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public void setLongValue(String Key, long Value) {
		editor.putLong(Key, Value);
		editor.commit();
	}

	/**
	 * Value is unboxed for putBoolean, so it must not be null.
	 */
	public void setBooleanValue(String Key, Boolean Value) {
		editor.putBoolean(Key, Value);
		editor.commit();
	}

	public boolean getBooleanValue(String Key, boolean defaultValue) {
		return sp.getBoolean(Key, defaultValue);
	}

	public long getLongValue(String Key) {
		// A missing key yields 0.
		return sp.getLong(Key, 0);
	}
}
