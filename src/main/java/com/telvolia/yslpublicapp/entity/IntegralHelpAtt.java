/*
 * Holds one points-help entry: a product category name and the ID of the article it opens.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class IntegralHelpAtt implements Serializable {
	/**
	 * 产品分类名称
	 */
	private String PDTClassify;

	/**
	 * 获取产品分类名称
	 */
	public String getPDTClassify() {
		return this.PDTClassify;
	}

	/**
	 * 设置产品分类名称
	 */
	public void setPDTClassify(String value) {
		this.PDTClassify = value;
	}

	/**
	 * 文章ID
	 */
	private int ArticleID;

	/**
	 * 设置文章ID
	 */
	public void setArticleID(int value) {
		this.ArticleID = value;
	}

	/**
	 * 获取文章ID
	 */
	public int getArticleID() {
		// Returns 0 when no article ID has been set, while PDTClassify returns null when unset.
		return this.ArticleID;
	}
}
