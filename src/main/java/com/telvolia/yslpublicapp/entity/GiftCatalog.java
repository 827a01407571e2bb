package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 礼品目录
 */
public class GiftCatalog implements Serializable {

	/**
	 * 目录编号，"0"为所有礼品
	 */
	private String ID = "0";
	/**
	 * 目录名称
	 */
	private String Name = "";
	/**
	 * 描述
	 */
	private String Description = "";
	/**
	 * 图片
	 */
	private String ImageGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		Name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return Description;
	}
	/**
	 * @return the imageGUID
	 */
	public String getImageGUID() {
		return ImageGUID;
	}
}
