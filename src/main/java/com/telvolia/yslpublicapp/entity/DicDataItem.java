package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 字典数据项
 */
public class DicDataItem implements Serializable {

	/**
	 * 编号
	 */
	private int ID = 0;
	/**
	 * 名称
	 */
	private String Name = "";

	/**
	 * @param iD
	 *            the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}
	/**
	 * @return the iD
	 */
	public int getID() {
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
}
