/*
 * Holds the points-help page data: one image URL and a list of help entries, each of which points
 * to an article.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 积分帮助实体类
 * 
 * 
 */
public class IntegralHelp implements Serializable{
	/**
	 * 图片的完整URL
	 */
	private String ImageURL;
	/**
	 * 设置图片的完整URL
	 */
	public void setImageURL(String value) {
		this.ImageURL = value;
	}

	/**
	 * 获取图片的完整URL
	 */
	public String getImageURL() {
		// ImageURL has no default, so this returns null until setImageURL runs.
		return this.ImageURL;
	}

	/**
	 * 帮助文章
	 */
	private ArrayList<IntegralHelpAtt> Atts = new ArrayList<IntegralHelpAtt>();
	/**
	 * 获取帮助文章
	 */
	public ArrayList<IntegralHelpAtt> getAtts() {
		return this.Atts;
	}

	/**
	 * 设置帮助文章
	 */
	public void setAtts(ArrayList<IntegralHelpAtt> value) {
		// Replaces the stored list, which starts empty. Passing null makes getAtts return null.
		this.Atts = value;
	}
}
