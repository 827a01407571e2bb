/*
 * Holds a promotor's ID, name and mobile number as Serializable data with plain accessors; the
 * strings start as "" and the ID as 0.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class Promotor implements Serializable {
	private int ID=0;
	public void setID(int value){this.ID=value;}
	public int getID() { return this.ID; }
	
	private String Name="";
	public void setName(String value){this.Name=value;}
	public String getName() { return this.Name; }
	
	private String Mobile="";
	public void setMobile(String value){this.Mobile=value;}
	public String getMobile() { return this.Mobile; }
}
