/*
 * Holds one sale order as a serializable bean: header values for state, delivery, consignee, costs
 * and remarks, plus two lists, the order lines (SalesOrderDetail) and the process history
 * (SalesOrderProcessHistory). Nearly every member is a plain getter/setter pair. The exceptions
 * are the four date getters, which turn the stored placeholder "1900-01-01" into an empty string
 * and otherwise return only the first ten characters. No member reads another, so a code and its
 * matching name are set separately and nothing keeps them in step. Fields start from non-null
 * defaults, except the delivery retailer ID and name.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleOrder implements Serializable  {
	
	private int OrderID = 0;
	public int getOrderID() {
		return OrderID;
	}

	public void setOrderID(int OrderID) {
		this.OrderID = OrderID;
	}

	private String SignInCode = "";

	public void setSignInCode(String SignInCode) {
	this.SignInCode = SignInCode;
	}
	/**订单流水号 **/
	public String getSignInCode() {
		return SignInCode;
	}

	private int ClientID = 0;
	
	public int getClientID() {
		return ClientID;
	}

	public void setClientID(int ClientID) {
		this.ClientID = ClientID;
	}

	/**
	 * State starts at 1, not 0, so a new order reports state 1 until setState is called.
	 */
	private int State = 1;
	
	public int getState() {
		return State;
	}

	public void setState(int State) {
		this.State = State;
	}

	/**
	 * Set on its own and never derived from State, so the two can disagree if only one is updated.
	 */
	private String StateName = "";
	
	public void setStateName(String StateName) {
		this.StateName = StateName;
	}
	/**订单状态名称 **/
	public String getStateName() {
		return StateName;
	}

	private int DeliveryOfficialCity = 0;

	public int getDeliveryOfficialCity() {
		return DeliveryOfficialCity;
	}

	public void setDeliveryOfficialCity(int DeliveryOfficialCity) {
		this.DeliveryOfficialCity = DeliveryOfficialCity;
	}

	private String DeliveryOfficialCityName = "";
	
	public void setDeliveryOfficialCityName(String DeliveryOfficialCityName) {
		this.DeliveryOfficialCityName = DeliveryOfficialCityName;
	}
	/**收货地址-收货地址名称 **/
	public String getDeliveryOfficialCityName() {
		return DeliveryOfficialCityName;
	}

	private String DeliveryAddress = "";

	public void setDeliveryAddress(String DeliveryAddress) {
	this.DeliveryAddress = DeliveryAddress;
	}
	/**收货地址 **/
	public String getDeliveryAddress() {
		return DeliveryAddress;
	}

	private String AcceptRemark = "";

	public void setAcceptRemark(String AcceptRemark) {
	this.AcceptRemark = AcceptRemark;
	}
	/**受理信息 **/
	public String getAcceptRemark() {
		return AcceptRemark;
	}

	private String ConsigneeName = "";

	public void setConsigneeName(String ConsigneeName) {
	this.ConsigneeName = ConsigneeName;
	}
	/**收货人 **/
	public String getConsigneeName() {
		return ConsigneeName;
	}

	private String ConsigneeMobile = "";

	public void setConsigneeMobile(String ConsigneeMobile) {
	this.ConsigneeMobile = ConsigneeMobile;
	}
	/**收货人手机 **/
	public String getConsigneeMobile() {
		return ConsigneeMobile;
	}

	private String ConsigneeTeleNum = "";

	public void setConsigneeTeleNum(String ConsigneeTeleNum) {
	this.ConsigneeTeleNum = ConsigneeTeleNum;
	}
	/**收货人电话 **/
	public String getConsigneeTeleNum() {
		return ConsigneeTeleNum;
	}

	/**
	 * Each of the four date fields starts at the placeholder "1900-01-01", which its getter
	 * reports as an empty string. Setters store text unchanged, so a value with a time part is
	 * kept whole and only shortened on reading.
	 */
	private String AcceptDate = "1900-01-01";

	public void setAcceptDate(String AcceptDate) {
	this.AcceptDate = AcceptDate;
	}
	/**受理时间 **/
	public String getAcceptDate() {
		// Any value other than the placeholder must be non-null and at least ten characters long,
		// since equals and substring(0, 10) run on it. A longer value comes back as its first ten
		// characters only.
		return (AcceptDate.equals("1900-01-01"))? "": AcceptDate.substring(0, 10);
	}

	private String PreArrivalDate = "1900-01-01";

	public void setPreArrivalDate(String PreArrivalDate) {
	this.PreArrivalDate = PreArrivalDate;
	}
	/**预到日期 **/
	public String getPreArrivalDate() {
		// Same rule as getAcceptDate: the placeholder reads as empty, and anything else is cut to
		// ten characters.
		return (PreArrivalDate.equals("1900-01-01"))? "": PreArrivalDate.substring(0, 10);
	}

	private String BeginDeliveryDate = "1900-01-01";

	public void setBeginDeliveryDate(String BeginDeliveryDate) {
	this.BeginDeliveryDate = BeginDeliveryDate;
	}
	/**开始配送日期 **/
	public String getBeginDeliveryDate() {
		// Same placeholder check and ten-character cut as the other date getters.
		return (BeginDeliveryDate.equals("1900-01-01"))? "": BeginDeliveryDate.substring(0, 10);
	}

	private String SignInDate = "1900-01-01";

	public void setSignInDate(String SignInDate) {
	this.SignInDate = SignInDate;
	}
	/**订单签收日期 **/
	public String getSignInDate() {
		// Same placeholder check and ten-character cut; the stored value itself is never altered.
		return (SignInDate.equals("1900-01-01"))? "": SignInDate.substring(0, 10);
	}

	private String SignInMan = "";

	public void setSignInMan(String SignInMan) {
	this.SignInMan = SignInMan;
	}
	/**订单签收人 **/
	public String getSignInMan() {
		return SignInMan;
	}

	/**
	 * Held as a float, like the freight cost, so amounts carry binary rounding. Nothing here sums
	 * it from the line items' own DiscountCost values.
	 */
	private float DiscountCost = 0;
	
	public float getDiscountCost() {
		return DiscountCost;
	}

	public void setDiscountCost(float DiscountCost) {
		this.DiscountCost = DiscountCost;
	}

	private float Freightcost = 0;

	public void setFreightcost(float Freightcost) {
		this.Freightcost = Freightcost;
	}
	/**运费支出额 **/

	public float getFreightcost() {
		return Freightcost;
	}

	private String Remark = "";

	public void setRemark(String Remark) {
	this.Remark = Remark;
	}
	/**备注 **/
	public String getRemark() {
		return Remark;
	}

	private int Source = 0;
	
	public int getSource() {
		return Source;
	}

	public void setSource(int Source) {
		this.Source = Source;
	}

	private int DeliveryMode = 0;
	
	public int getDeliveryMode() {
		return DeliveryMode;
	}

	public void setDeliveryMode(int DeliveryMode) {
		this.DeliveryMode = DeliveryMode;
	}

	private String DeliveryRetailerCode = "";

	public void setDeliveryRetailerCode(String DeliveryRetailerCode) {
	this.DeliveryRetailerCode = DeliveryRetailerCode;
	}
	/**会员送货模式为自提时,必须选择一个自提点 **/
	public String getDeliveryRetailerCode() {
		return DeliveryRetailerCode;
	}

	private int BalanceMode = 0;
	
	public int getBalanceMode() {
		return BalanceMode;
	}

	public void setBalanceMode(int BalanceMode) {
		this.BalanceMode = BalanceMode;
	}

	private int Deliverer = 0;
	
	public int getDeliverer() {
		return Deliverer;
	}

	public void setDeliverer(int Deliverer) {
		this.Deliverer = Deliverer;
	}

	private String DeliveryCompany = "";

	public void setDeliveryCompany(String DeliveryCompany) {
	this.DeliveryCompany = DeliveryCompany;
	}
	/**物流第三方名称 **/
	public String getDeliveryCompany() {
		return DeliveryCompany;
	}

	private String DeliverySheetCode = "";

	public void setDeliverySheetCode(String DeliverySheetCode) {
	this.DeliverySheetCode = DeliverySheetCode;
	}
	/**出库单号 **/
	public String getDeliverySheetCode() {
		return DeliverySheetCode;
	}

	private String RemarkToClient = "";

	public void setRemarkToClient(String RemarkToClient) {
	this.RemarkToClient = RemarkToClient;
	}
	/**订单批构注 **/
	public String getRemarkToClient() {
		return RemarkToClient;
	}

	/**
	 * Starts as an empty list, so getItems returns null only if setItems was given null. The
	 * setter keeps the caller's list itself and the getter hands back that same list, so changes
	 * made through either reference show up in the order.
	 */
	private ArrayList<SalesOrderDetail> Items = new ArrayList<SalesOrderDetail>();
	
	public void setItems(ArrayList<SalesOrderDetail> Items) {
		this.Items = Items;
	}
	
	public ArrayList<SalesOrderDetail> getItems() {
		return Items;
	}

	/**
	 * Shares its list the same way as Items: it is stored and returned without copying.
	 */
	private ArrayList<SalesOrderProcessHistory> ProcessHistory = new ArrayList<SalesOrderProcessHistory>();
	
	public void setProcessHistory(ArrayList<SalesOrderProcessHistory> ProcessHistory) {
		this.ProcessHistory = ProcessHistory;
	}
	
	public ArrayList<SalesOrderProcessHistory> getProcessHistory() {
		return ProcessHistory;
	}

	/**
	 * Not derived from DeliveryMode; the number and this name are set independently.
	 */
	private String DeliveryModeName = "";

	public String getDeliveryModeName() {
		return this.DeliveryModeName;
	}
	public void setDeliveryModeName(String DeliveryModeName) {
		this.DeliveryModeName = DeliveryModeName;
	}

	/**
	 * Likewise independent of BalanceMode; nothing here maps one to the other.
	 */
	private String BalanceModeName = "";

	public String getBalanceModeName() {
		return this.BalanceModeName;
	}
	public void setBalanceModeName(String BalanceModeName) {
		this.BalanceModeName = BalanceModeName;
	}


	/**
	 * Has no initializer, so it is 0 on a new order, as the ints above are.
	 */
	private int DeliveryRetailerID;

	public void setDeliveryRetailerID(int DeliveryRetailerID) {
		this.DeliveryRetailerID = DeliveryRetailerID;
	}

	/**零售店ID**/
	public int getDeliveryRetailerID() {
		return DeliveryRetailerID;
	}


	/**
	 * Unlike the other text fields this one has no "" default, so getDeliveryRetailerName returns
	 * null until it is set.
	 */
	private String DeliveryRetailerName;

	public void setDeliveryRetailerName(String DeliveryRetailerName) {
		this.DeliveryRetailerName = DeliveryRetailerName;
	}

	/**零售店Name **/
	public String getDeliveryRetailerName() {
		return DeliveryRetailerName;
	}
	
}
