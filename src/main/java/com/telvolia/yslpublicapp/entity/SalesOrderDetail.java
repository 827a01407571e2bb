/*
 * Holds one line of a sale order, as kept in SaleOrder's Items list: product identity, booked and
 * signed-in quantities, price, discount, points and an image GUID. Each field is a plain
 * getter/setter pair with no checks. Price, quantity and discount are stored as given, and no
 * total is computed from them.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class SalesOrderDetail implements Serializable  {
	
	private int ProductID = 0;
	
	public int getProductID() {
		return ProductID;
	}

	public void setProductID(int ProductID) {
		this.ProductID = ProductID;
	}

	private String ProductCode = "";

	public void setProductCode(String ProductCode) {
	this.ProductCode = ProductCode;
	}
	/**商品代码 **/
	public String getProductCode() {
		return ProductCode;
	}

	private String ProductName = "";

	public void setProductName(String ProductName) {
	this.ProductName = ProductName;
	}
	/**商品名称 **/
	public String getProductName() {
		return ProductName;
	}

	private int BookQuantity = 0;
	
	public int getBookQuantity() {
		return BookQuantity;
	}

	public void setBookQuantity(int BookQuantity) {
		this.BookQuantity = BookQuantity;
	}

	/**
	 * OrderMode starts at 1, not 0, so an untouched line reports mode 1.
	 */
	private int OrderMode = 1;
	
	public int getOrderMode() {
		return OrderMode;
	}

	public void setOrderMode(int OrderMode) {
		this.OrderMode = OrderMode;
	}

	/**
	 * Price, discount and points are floats, so they carry binary rounding.
	 */
	private float Price = 0;
	
	public float getPrice() {
		return Price;
	}

	public void setPrice(float Price) {
		this.Price = Price;
	}

	private float DiscountCost = 0;
	
	public float getDiscountCost() {
		return DiscountCost;
	}

	public void setDiscountCost(float DiscountCost) {
		this.DiscountCost = DiscountCost;
	}

	private float Points = 0;

	public float getPoints() {
		return this.Points;
	}
	public void setPoints(float Points) {
		this.Points = Points;
	}
	
	private int SignInQuantity = 0;
	
	public int getSignInQuantity() {
		return SignInQuantity;
	}

	public void setSignInQuantity(int SignInQuantity) {
		this.SignInQuantity = SignInQuantity;
	}

	/**
	 * Starts as a fixed GUID-shaped string rather than null or empty. setImageGUID replaces it
	 * with whatever is passed, null included.
	 */
	private String ImageGUID="00000000-0000-0000-0000-000000000000";
	
	public String getImageGUID() {
		return this.ImageGUID;
	}

	public void setImageGUID(String imageGUID) {
		this.ImageGUID = imageGUID;
	}
	
	


}
