/*
 * Holds a product's code, name and barcode as Serializable data, with every field null until set.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class PDT_Product implements Serializable{

	public PDT_Product(){

	}

	private String ProductCode; 
	public String getProductCode(){
		return this.ProductCode;
	}
	
	/**
	 * FullName has no field of its own: this getter and setFullName read and write ProductName.
	 */
	public String getFullName(){
		return this.ProductName;
	}
	
	public String getBarCode(){
		return this.BarCode;
	}
	
	public void setProductCode(String pdtcode){
		this.ProductCode=pdtcode;
	}
	
	public void setFullName(String pdtname){
		this.ProductName=pdtname;
	}
	public void setBarCode(String barcode){
		this.BarCode=barcode;
	}
	
	private String ProductName;
	private String BarCode;

}
