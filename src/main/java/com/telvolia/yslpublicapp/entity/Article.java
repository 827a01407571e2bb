/*
 * Holds one article, made of an ID, a title, keywords and content text, behind plain getters and
 * setters.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * Every field starts as 0 or an empty string, so the getters return null only after a setter has
 * been given null.
 */
public class Article implements Serializable {
	/**
	 * 编号
	 */
	private int ID = 0;

	/**
	 * 标题
	 */
	private String Title = "";

	/**
	 * 关键词
	 */
	private String KeyWord = "";

	/**
	 * 内容
	 */
	private String Content = "";

	/**
	 * 设置编号
	 */
	public void setID(int value) {
		ID = value;
	}

	/**
	 * 获取编号
	 */
	public int getID() {
		return ID;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String value) {
		Title = value;
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * 设置关键词
	 */
	public void setKeyWord(String value) {
		KeyWord = value;
	}

	/**
	 * 获取关键词
	 */
	public String getKeyWord() {
		return KeyWord;
	}

	/**
	 * 设置内容
	 */
	public void setContent(String value) {
		Content = value;
	}

	/**
	 * 获取内容
	 */
	public String getContent() {
		return Content;
	}
}
