package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class SalesOrderProcessHistory implements Serializable  {
	

	private String ProcessTime = "1900-01-01";
	
	public void setProcessTime(String ProcessTime) {
		this.ProcessTime = ProcessTime;
	}
	
	public String getProcessTime() {
		// The sentinel, null and values shorter than a date read as empty, and any other value is
		// cut to its first 10 characters.
		return (ProcessTime == null || ProcessTime.length() < 10 || ProcessTime.equals("1900-01-01"))? "": ProcessTime.substring(0, 10);
	}
	
	private String Description = "";
	
	public void setDescription(String Description) {
		this.Description = Description;
	}
	
	public String getDescription() {
		return Description;
	}

	private String ProcessStaff = "";
	
	public void setProcessStaff(String ProcessStaff) {
		this.ProcessStaff = ProcessStaff;
	}
	
	public String getProcessStaff() {
		return ProcessStaff;
	}

	

}
