package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

/**
 * 收货地址。字段名即与服务器交换的JSON名称。
 */
public class DeliveryAddress implements Serializable {

	/**
	 * 地址编号
	 */
	private String ID;
	/**
	 * 所在城市编号
	 */
	private int OfficialCity;
	/**
	 * 所在城市全称
	 */
	private String CityFullName = "";
	/**
	 * 详细地址
	 */
	private String Address;
	/**
	 * 手机号码
	 */
	private String Mobile;
	/**
	 * 固定电话
	 */
	private String TeleNumber;
	/**
	 * 收货人
	 */
	private String LinkmanName;
	/**
	 * 电子邮箱
	 */
	private String Email;
	/**
	 * 邮政编码
	 */
	private String PostCode;
	/**
	 * 是否默认地址
	 */
	private boolean IsDefault;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getOfficialCity() {
		return OfficialCity;
	}

	public void setOfficialCity(int officialCity) {
		OfficialCity = officialCity;
	}

	public String getCityFullName() {
		return CityFullName;
	}

	public void setCityFullName(String cityFullName) {
		CityFullName = cityFullName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getTeleNumber() {
		return TeleNumber;
	}

	public void setTeleNumber(String teleNumber) {
		TeleNumber = teleNumber;
	}

	public String getLinkmanName() {
		return LinkmanName;
	}

	public void setLinkmanName(String linkmanName) {
		LinkmanName = linkmanName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	public boolean isIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}
}
