/*
 * Holds one points-exchange order: recipient and contact details, state code and name, delivery
 * tracking, several dates, points spent, item count, item lines and processing history. Most
 * fields are public and also have getters and setters. Code that reads a field directly therefore
 * gets the raw string, without the trimming the date getters apply. Those getters cut timestamps
 * down for display and turn values starting with 1900-01-01 into an empty string, except
 * getSignInDate, which returns such values as they are.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only some fields have initializers: OfficialCityName and the four date strings stay null until
 * set, and ProcessHistory stays null while Items starts as an empty list.
 */
public class ExchangeOrder implements Serializable {

	/**
	 * 订单编号
	 */
	public int OrderID = 0;

	/**
	 * 所在城市编号
	 */
	private int OfficialCity;
	/**
	 * 所在城市名称
	 */
	private String OfficialCityName;

	/**
	 * 收货地址
	 */
	public String Address = "";

	/**
	 * 收货人
	 */
	public String Consignee = "";

	/**
	 * 手机号码
	 */
	public String Mobile = "";

	/**
	 * 固定电话
	 */
	public String TeleNumber = "";

	/**
	 * 客户备注
	 */
	public String AcceptRemark = "";

	/**
	 * 订单状态
	 */
	public int State = 0;

	/**
	 * 订单状态名称
	 */
	public String StateName = "";

	/**
	 * 配送单位
	 */
	public String DeliveryCompany = "";

	/**
	 * 物流单号
	 */
	public String DeliverySheetCode = "";

	/**
	 * 下单时间
	 */
	public String AcceptDate;

	/**
	 * 预计出货时间
	 */
	public String PreArrivalDate;
	/**
	 * 开始配送时间
	 */
	public String BeginDeliveryDate;

	/**
	 * 签收时间
	 */
	public String SignInDate;

	/**
	 * 签收人
	 */
	public String SignInMan = "";

	/**
	 * 标注
	 */
	public String Remark = "";

	/**
	 * 消耗积分
	 */
	public long TotalPoints;

	/**
	 * 兑换商品数
	 */
	public int TotalQuantity;

	/**
	 * Stays null until setProcessHistory is called; Items, by contrast, starts as an empty list.
	 */
	public ExchangeProcessHistory[] ProcessHistory;

	public ArrayList<ExchangeOrderDetail> Items = new ArrayList<ExchangeOrderDetail>();

	public int getOfficialCity() {
		return OfficialCity;
	}

	public void setOfficialCity(int officialCity) {
		this.OfficialCity = officialCity;
	}

	public String getOfficialCityName() {
		return OfficialCityName;
	}

	public void setOfficialCityName(String officialCityName) {
		this.OfficialCityName = officialCityName;
	}

	/**
	 * 获取订单ID
	 */
	public int getOrderID() {
		return OrderID;
	}

	/**
	 * 设置订单ID
	 */
	public void setOrderID(int orderID) {
		this.OrderID = orderID;
	}

	/**
	 * 获取收获地址
	 */
	public String getAddress() {
		return Address;
	}

	/**
	 * 设置收货地址
	 */
	public void setAddress(String address) {
		Address = address;
	}

	/**
	 * 获取收货人
	 */
	public String getConsignee() {
		return Consignee;
	}

	/**
	 * 设置收货人
	 */
	public void setConsignee(String consignee) {
		Consignee = consignee;
	}

	/**
	 * 获取手机号码
	 */
	public String getMobile() {
		return Mobile;
	}

	/**
	 * 设置手机号码
	 */
	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	/**
	 * 获取固定电话
	 */
	public String getTeleNumber() {
		return TeleNumber;
	}

	/**
	 * 设置固订电话
	 */
	public void setTeleNumber(String teleNumber) {
		TeleNumber = teleNumber;
	}

	/**
	 * 获取客户备注
	 */
	public String getAcceptRemark() {
		return AcceptRemark;
	}

	/**
	 * 设置客户备注
	 */
	public void setAcceptRemark(String acceptRemark) {
		AcceptRemark = acceptRemark;
	}

	/**
	 * 获取订单状态
	 */
	public int getState() {
		return State;
	}

	/**
	 * 设置订单状态
	 */
	public void setState(int state) {
		State = state;
	}

	/**
	 * 获取订单状态名称
	 */
	public String getStateName() {
		return StateName;
	}

	/**
	 * 设置订单状态名称
	 */
	public void setStateName(String stateName) {
		StateName = stateName;
	}

	/**
	 * 获取配送单位
	 */
	public String getDeliveryCompany() {
		return DeliveryCompany;
	}

	/**
	 * 设置配送单位
	 */
	public void setDeliveryCompany(String deliveryCompany) {
		DeliveryCompany = deliveryCompany;
	}

	/**
	 * 获取物流单号
	 */
	public String getDeliverySheetCode() {
		return DeliverySheetCode;
	}

	/**
	 * 设置物流单号
	 */
	public void setDeliverySheetCode(String deliverySheetCode) {
		DeliverySheetCode = deliverySheetCode;
	}

	/**
	 * 获取下单时间
	 */
	public String getAcceptDate() {
		// AcceptDate has no default, so it must be set before this is called. Values shorter than
		// 10 characters give "". Longer ones keep at most 16 characters and turn the T into a
		// space: "2016-05-04T13:45:30" becomes "2016-05-04 13:45".
		if (AcceptDate.length() >= 10) {

			// 只有日期部分时不截取时分
			String time = AcceptDate.substring(0, Math.min(16, AcceptDate.length())).replace("T", " ");
			// Tested with startsWith because the kept text can include a time after the date.
			if (time.startsWith("1900-01-01"))
				time = "";
			return time;
		}
		return "";
	}

	/**
	 * 设置时间
	 */
	public void setAcceptDate(String acceptDate) {
		AcceptDate = acceptDate;
	}

	/**
	 * 获取预计出货时间
	 */
	public String getPreArrivalDate() {
		// PreArrivalDate must be set before this is called. Only the date part is kept, and it is
		// compared exactly with 1900-01-01: "2016-05-06T00:00:00" gives "2016-05-06", and
		// "1900-01-01T00:00:00" gives "".
		if (PreArrivalDate.length() >= 10) {

			String time = PreArrivalDate.substring(0, 10);
			if ("1900-01-01".equals(time))
				time = "";
			return time;
		}
		return "";
	}

	/**
	 * 设置预计出货时间
	 */
	public void setPreArrivalDate(String preArrivalDate) {
		PreArrivalDate = preArrivalDate;
	}

	/**
	 * 获取开始配送时间
	 */
	public String getBeginDeliveryDate() {
		// Works the same way as getPreArrivalDate: it needs a value already set, keeps the first
		// 10 characters and blanks out exactly 1900-01-01.
		if (BeginDeliveryDate.length() >= 10) {

			String time = BeginDeliveryDate.substring(0, 10);
			if ("1900-01-01".equals(time))
				time = "";
			return time;
		}
		return "";
	}

	/**
	 * 设置开始配送时间
	 */
	public void setBeginDeliveryDate(String beginDeliveryDate) {
		BeginDeliveryDate = beginDeliveryDate;
	}

	/**
	 * 获取签收时间
	 */
	public String getSignInDate() {
		// Keeps the first 10 characters with no 1900-01-01 check, so that value is returned as it
		// is, unlike the other date getters.
		if (SignInDate.length() >= 10)
			return SignInDate.substring(0, 10);
		return "";
	}

	/**
	 * 设置签收时间
	 */
	public void setSignInDate(String signInDate) {
		SignInDate = signInDate;
	}

	/**
	 * 获取签收人
	 */
	public String getSignInMan() {
		return SignInMan;
	}

	/**
	 * 设置签收人
	 */
	public void setSignInMan(String signInMan) {
		SignInMan = signInMan;
	}

	/**
	 * 获取标注
	 */
	public String getRemark() {
		return Remark;
	}

	/**
	 * 设置标注
	 */
	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * 获取消耗的积分
	 */
	public long getTotalPoints() {
		return TotalPoints;
	}

	/**
	 * 设置积分数
	 */
	public void setTotalPoints(long totalPoints) {
		TotalPoints = totalPoints;
	}

	/**
	 * 获取商品数量
	 */
	public int getTotalQuantity() {
		return TotalQuantity;
	}

	/**
	 * 设置商品数量
	 */
	public void setTotalQuantity(int totalQuantity) {
		TotalQuantity = totalQuantity;
	}

	/**
	 * 获取兑换商品集合
	 */
	public ArrayList<ExchangeOrderDetail> getItems() {
		// Returns the stored list itself, so adding to it changes this order.
		return Items;
	}

	/**
	 * 设置兑换商品集合
	 */
	public void setItems(ArrayList<ExchangeOrderDetail> items) {
		Items = items;
	}

	/**
	 * 获取兑换商品的处理历史
	 */
	public ExchangeProcessHistory[] getProcessHistory() {
		return ProcessHistory;
	}

	/**
	 * 设置兑换商品的处理历史
	 */
	public void setProcessHistory(ExchangeProcessHistory[] processHistory) {
		ProcessHistory = processHistory;
	}

}
