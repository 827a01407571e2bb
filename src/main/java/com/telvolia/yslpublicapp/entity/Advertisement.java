/*
 * Holds one advertisement image entry: a link URL, a full image URL and a notice number, each with
 * a getter and a setter.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 消费者二维码广告图
 * 
 * 
 */
public class Advertisement implements Serializable {
	/**
	 * url链接
	 */
	private String URL;

	/**
	 * 图片的完整URL
	 */
	private String ImageURL = "";

	/**
	 * 公告编号
	 */
	private int NoticeID;

	/**
	 * 获取URL
	 */
	public String getURL() {
		// URL has no initializer, so this returns null until setURL is called; ImageURL starts as
		// an empty string.
		return URL;
	}

	/**
	 * 设置URL
	 */
	public void setURL(String value) {
		URL = value;
	}

	/**
	 * 获取图片的完整URL
	 */
	public String getImageURL() {
		return ImageURL;
	}

	/**
	 * 设置图片的完整URL
	 */
	public void setImageURL(String value) {
		ImageURL = value;
	}

	/**
	 * 设置公告编号
	 */
	public void setNoticeID(int value) {
		NoticeID = value;
	}

	/**
	 * 获取公告编号
	 */
	public int getNoticeID() {
		return NoticeID;
	}
}
