/*
 * Describes one attachment by name, extension, GUID, upload time and file size; it is used as
 * Gift's Atts array.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class Attachment implements Serializable {

	/**
	 * 附件名字
	 */
	private String AttName;
	/**
	 * 附件扩展名
	 */
	private String ExtName;
	/**
	 * 附件GUID
	 */
	private String GUID;

	/**
	 * 上传时间
	 */
	private String UploadTime = "1900-01-01";
	/**
	 * 文件大小
	 */
	private int FileSize = 0;

	/**
	 * 获取附件名字
	 */

	public String getAttName() {
		// AttName, ExtName and GUID have no initializer, so their getters return null until the
		// matching setter runs.
		return AttName;
	}

	/**
	 * 设置附件名字
	 */
	public void setAttName(String value) {
		AttName = value;
	}

	/**
	 * 获取附件扩展名
	 */
	public String getExtName() {
		return ExtName;
	}

	/**
	 * 设置附件扩展名
	 */
	public void setExtName(String extname) {
		ExtName = extname;
	}

	/**
	 * 获取GUID
	 */
	public String getGUID() {
		return GUID;
	}

	/**
	 * 设置GUID
	 */
	public void setGUID(String guid) {
		GUID = guid;
	}

	/**
	 * 获取上传时间
	 */
	public String getUploadTime() {
		// Returns the raw string unchanged. Its default, 1900-01-01, is the value that Baby and
		// ExchangeOrder date getters turn into an empty string; this getter does not.
		return UploadTime;
	}

	/**
	 * 设置上传时间
	 */
	public void setUploadTime(String uploadtime) {
		UploadTime = uploadtime;
	}

	/**
	 * 获取文件大小
	 */
	public int getFileSize() {
		return FileSize;
	}

	/**
	 * 设置文件大小
	 */
	public void setFileSize(int value) {
		FileSize = value;
	}

}
