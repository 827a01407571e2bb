/*
 * Holds one processing step of an exchange order: a description, the person who handled it and a
 * time, which the getter cuts down to its date.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class ExchangeProcessHistory implements Serializable{

	/**
	 * 内容描述
	 */
	public String Description = "";
	
	/**
	 * 处理人
	 */
	public String ProcessStaff = "";
	
	/**
	 * 处理时间
	 */
	public String ProcessTime;

	/**
	 * 获取描述内容
	 */
	public String getDescription(){
		return Description;
	}
	
	/**
	 * 设置描述内容
	 */
	public void setDescription(String description){
		Description = description;
	}
	
	/**
	 * 获取处理人
	 */
	public String getProcessStaff(){
		return ProcessStaff;
	}
	
	/**
	 * 设置处理人
	 */
	public void setProcessStaff(String processStaff){
		ProcessStaff = processStaff;
	}
	
	/**
	 * 获取处理时间
	 */
	public String getProcessTime(){
		// ProcessTime has no default and must be set first. "2016-05-04T10:00:00" gives
		// "2016-05-04", and values shorter than 10 characters give "".
		if(ProcessTime.length()>=10)
			return ProcessTime.substring(0, 10);
		return "";
	}
	
	/**
	 * 设置处理时间
	 */
	public void setProcessTime(String processTime){
		ProcessTime = processTime;
	}

}
