/*
 * Holds one gift entry for a member: member id, gift id, name, icon GUID, points per gift, the
 * number to buy and the quantity available. It is a plain bean with no checks or derived values,
 * and unlike the order entities it does not implement Serializable.
 */
package com.telvolia.yslpublicapp.entity;

public class ShopCard {

	private int memberId;


	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	private int _id;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	
	private int giftID;
	
	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}
	
	private float giftPoint;

	public float getGiftPoint() {
		return giftPoint;
	}
	public void setGiftPoint(float value) {
		this.giftPoint = value;
	}
	

	private String giftName;

	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	

	private String giftIconGUID;

	public String getGiftIconGUID() {
		return this.giftIconGUID;
	}
	public void setGiftIconGUID(String giftIconGUID) {
		this.giftIconGUID = giftIconGUID;
	}
	
	private int buyNumber;

	public int getBuyNumber() {
		return buyNumber;
	}
	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}
	
	/**
	 * Only this field has an explicit default. The others take Java's defaults: 0 for the numbers
	 * and null for giftName and giftIconGUID.
	 */
	private int AvailableQuantity = 0;
	
	public int getAvailableQuantity() {
		return AvailableQuantity;
	}

	public void setAvailableQuantity(int value) {
		this.AvailableQuantity = value;
	}

}
