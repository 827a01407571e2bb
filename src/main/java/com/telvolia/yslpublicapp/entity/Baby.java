/*
 * Holds one baby's profile: ID, name, nickname, sex code, birthday, primary flag, remark, image
 * GUID and a separate birth-info text. Only getBirthday reshapes its value; the other accessors
 * pass fields through unchanged.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 宝宝信息实体
 * 
 * 
 */
public class Baby implements Serializable {
	/**
	 * 编号
	 */
	private int BabyID = 0;

	/**
	 * 宝宝名字
	 */
	private String BabyName = "";

	/**
	 * 昵称
	 */
	private String NickName = "";

	/**
	 * 性别
	 */
	private int Sex = 1;

	/**
	 * 出生日期
	 */
	private String Birthday = "1900-01-01";

	/**
	 * 是否主帐号
	 */
	private Boolean IsPrimary = false;

	/**
	 * 备注
	 */
	private String Remark = "";

	/**
	 * 图片GUID
	 */
	private String ImageGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * 获取编号
	 */
	public int getBabyID() {
		return BabyID;
	}

	/**
	 * 设置编号
	 */
	public void setBabyID(int value) {
		BabyID = value;
	}

	/**
	 * 获取宝宝姓名
	 */
	public String getBabyName() {
		return BabyName;
	}

	/**
	 * 设置宝宝姓名
	 */
	public void setBabyName(String value) {
		BabyName = value;
	}

	/**
	 * 获取昵称
	 */
	public String getNickName() {
		return NickName;
	}

	/**
	 * 设置昵称
	 */
	public void setNickName(String value) {
		NickName = value;
	}

	/**
	 * 获取性别
	 */
	public int getSex() {
		// Sex starts at 1 when no setter has run.
		return Sex;
	}

	/**
	 * 设置性别
	 */
	public void setSex(int value) {
		Sex = value;
	}

	/**
	 * 获取出生日期
	 */
	public String getBirthday() {

		// Any birthday that contains 1900-01-01 anywhere comes back empty. Otherwise the first 10
		// characters are returned, so "2015-03-08T00:00:00" gives "2015-03-08". A non-null value
		// of at least 10 characters must be set before this is called.
		if (Birthday.indexOf("1900-01-01") >= 0) {
			return "";
		} else {
			return Birthday.substring(0, 10);
		}
	}

	/**
	 * 设置出生日期
	 */
	public void setBirthday(String value) {
		Birthday = value;
	}

	/**
	 * 获取是否主帐号
	 */
	public Boolean getIsPrimary() {
		// IsPrimary is a boxed Boolean, so the setter can store null and this getter will return
		// it.
		return IsPrimary;
	}

	/**
	 * 设置是否主帐号
	 */
	public void setIsPrimary(Boolean value) {
		IsPrimary = value;
	}

	/**
	 * 获取备注
	 */
	public String getRemark() {
		return Remark;
	}

	/**
	 * 设置备注
	 */
	public void setRemark(String value) {
		Remark = value;
	}

	/**
	 * 获取图片GUID
	 */
	public String getImageGUID() {
		return ImageGUID;
	}

	/**
	 * 设置图片GUID
	 */
	public void setImageGUID(String value) {
		ImageGUID = value;
	}

	/**
	 * Stored and returned as-is, apart from Birthday; nothing in this class derives one from the
	 * other.
	 */
	private String BirthInfo = "";

	public String getBirthInfo() {
		return BirthInfo;
	}

	public void setBirthInfo(String birthInfo) {
		this.BirthInfo = birthInfo;
	}
	
	
	
}
