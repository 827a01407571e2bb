/*
 * Holds a dictionary entry as a string ID and a name, both starting empty.
 */
package com.telvolia.yslpublicapp.entity;

public class Dictionary_Data {
	/**
	 * 数据类型编号
	 */
	private String ID = "";
	
	/**
	 * 数据类型名称
	 */
	private String Name = "";
	
	/**
	 * 获取数据类型编号
	 */
	public String getID(){
		// The ID is a String here, while DicDataItem IDs are compared as numbers in ClientInfo.
		return this.ID;
	}
	
	/**
	 * 设置数据类型编号
	 */
	public void setID(String value){
		this.ID = value;
	}
	
	/**
	 * 获取数据类型名称
	 */
	public String getName(){
		return this.Name;
	}
	
	/**
	 * 设置数据类型名称
	 */
	public void setName(String value){
		this.Name = value;
	}
}
