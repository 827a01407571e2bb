/*
 * Carries an account from a third-party login platform: the platform name, a free-form map of user
 * info, an account class number, the third-party user id, a nickname and extra text. No field has
 * an initializer, so each getter returns null or 0 until its setter runs.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.HashMap;

public class ThirdOpenAccountInfo implements Serializable {

	private String platnam;
	/**
	 * Stored and returned as given, not copied, with values typed only as Object. Serializing this
	 * object succeeds only if every value in the map is itself serializable.
	 */
	private HashMap<String, Object> userinfoMap;

	public String getPlatnam() {
		return platnam;
	}

	public void setPlatnam(String platnam) {
		this.platnam = platnam;
	}

	public HashMap<String, Object> getUserinfoMap() {
		return userinfoMap;
	}

	public void setUserinfoMap(HashMap<String, Object> userinfoMap) {
		this.userinfoMap = userinfoMap;
	}

	private int AccountClassify;

	public int getAccountClassify() {
		return AccountClassify;
	}

	public void setAccountClassify(int accountClassify) {
		AccountClassify = accountClassify;
	}

	private String ThirdUserID;

	public String getThirdUserID() {
		return ThirdUserID;
	}

	public void setThirdUserID(String thirdUserID) {
		ThirdUserID = thirdUserID;
	}

	private String NickName;

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	private String ExtInfo;

	public String getExtInfo() {
		return ExtInfo;
	}

	public void setExtInfo(String extInfo) {
		ExtInfo = extInfo;
	}

}
