package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * One line item of an ExchangeOrder. It must stay Serializable because ExchangeOrder is passed as
 * an intent extra.
 */
public class ExchangeOrderDetail implements Serializable {

	private String ProductName = "";

	/**商品名称 **/
	public String getProductName() {
		return ProductName;
	}

	/**
	 * Whole points, like ExchangeOrder.TotalPoints, so the lists print them without a fraction.
	 */
	private int Points = 0;

	public int getPoints() {
		return this.Points;
	}

	private int Quantity = 0;

	public int getQuantity() {
		return Quantity;
	}

	private String ImageGUID = "00000000-0000-0000-0000-000000000000";

	public String getImageGUID() {
		return this.ImageGUID;
	}
}
