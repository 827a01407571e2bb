/*
 * Holds one dealer record: codes, names, cities, contact details, flags, coordinates, a distance
 * in whole units and lists of service items and promotors. Service items are the only source list
 * for the derived views. getServiceItems joins their names into text. getDeliveryModes and
 * getBalanceModes filter the items by ID range each time they are called, and store the result
 * back into their own fields. getDistance formats the stored integer for display instead of
 * returning it.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The DeliveryModes and BalanceModes fields have no setters; their contents are replaced by every
 * call to the matching getter.
 */
public class ClientInfo implements Serializable{
	/**
	 * 编号
	 */
	private int ID;
	
	/**
	 * 经销商代码
	 */
	private String ClientCode = "";
	/**
	 * 经销商全称
	 */
	private String FullName = "";
	
	/**
	 * 经销商简称
	 */
	private String ShortName = "";
	
	/**
	 * 所属城市
	 */
	private int OfficialCity = 0;
	
	/**
	 * 实际服务城市编号
	 */
	private int OrganizeCity = 0;
	
	/**
	 * 联系电话
	 */
	private String TeleNum = "";
	
	/**
	 * 地址
	 */
	private String Address = "";
	
	/**
	 * 邮编
	 */
	private String PostCode = "";
	
	/**
	 * 激活标志
	 */
	private int ActiveFlag = 0;
	
	/**
	 * 供应商
	 */
	private int Supplier = 0;
	
	/**
	 * 经销商类型
	 */
	private int ClientType = 0;
	
	/**
	 * 纬度
	 */
	private float Latitude = 0.0f;
	
	/**
	 * 经度
	 */
	private float Longitude = 0.0f;
	
	/**
	 * 距离
	 */
	private int Distance = 0;
	
	/**
	 * 能接受的服务项目
	 */
	private ArrayList<DicDataItem> ServiceItems = new ArrayList<DicDataItem>();
	
	/**
	 * 配货方式
	 */
	private ArrayList<DicDataItem> DeliveryModes = new ArrayList<DicDataItem>();
	/**
	 * 兑换返利方式
	 */
	private ArrayList<DicDataItem> BalanceModes = new ArrayList<DicDataItem>();
	/**
	 * 促销员
	 */
	private ArrayList<Promotor> Promotors = new ArrayList<Promotor>();
	
	/**
	 * 经销商编号
	 */
	public int getID(){
		return this.ID;
	}
	
	public void setID(int id){
		this.ID = id;
	}
	
	/**
	 * 经销商代码
	 */
	public String getClientCode(){
		return this.ClientCode;
	}
	
	public void setClientCode(String clientcode){
		this.ClientCode = clientcode;
	}

	/**
	 * 经销商全称
	 */
	public String getFullName(){
		return this.FullName;
	}
	
	public void setFullName(String fullname){
		this.FullName = fullname;
	}
	
	/**
	 * 经销商简称
	 */
	public String getShortName(){
		return this.ShortName;
	}
	
	public void setShortName(String shortname){
		this.ShortName = shortname;
	}
	
	/**
	 * 所属城市编号
	 */
	public int getOfficialCity(){
		return this.OfficialCity;
	}
	
	public void setOfficialCity(int officialcity){
		this.OfficialCity = officialcity;
	}
	
	/**
	 * 实际服务城市编号
	 */
	public int getOrganizecity(){
		// Reads OrganizeCity, which is set only through setOrganizecity.
		return this.OrganizeCity;
	}
	
	public void setOrganizecity(int value){
		this.OrganizeCity = value;
	}
	
	/**
	 * 联系电话
	 */
	public String getTeleNum(){
		return this.TeleNum;
	}
	
	public void setTeleNum(String telenum){
		this.TeleNum = telenum;
	}
	
	/**
	 * 地址
	 */
	public String getAddress(){
		return this.Address;
	}
	
	public void setAddress(String address){
		this.Address = address;
	}
	
	/**
	 * 邮编
	 */
	public String getPostCode(){
		return this.PostCode;
	}
	
	public void setPostCode(String postcode){
		this.PostCode = postcode;
	}
	
	/**
	 * 激活标志
	 */
	public int getActiveFlag(){
		return this.ActiveFlag;
	}
	
	public void setActiveFlag(int value){
		this.ActiveFlag = value;
	}
	
	/**
	 * 供应商
	 */
	public int getSupplier(){
		return this.Supplier;
	}
	
	public void setSupplier(int supplier){
		this.Supplier = supplier;
	}
	
	/**
	 * 经销商类型
	 */
	public int getClientType(){
		return this.ClientType;
	}
	
	public void setClientType(int clienttype){
		this.ClientType = clienttype;
	}
	
	/**
	 * 纬度
	 */
	public float getLatitude(){
		return this.Latitude;
	}
	
	public void setLatitude(float value){
		this.Latitude = value;
	}
	
	/**
	 * 经度
	 */
	public float getLongitude(){
		return this.Longitude;
	}
	
	public void setLongitude(float value){
		this.Longitude = value;
	}
	
	/**
	 * 距离
	 */
	public String getDistance(){
		// Divides by 1000.0 and keeps at most one decimal without trailing zeros: 1234 gives
		// 1.234, shown as "1.2km", and 12000 gives 12.0, shown as "12km".
		DecimalFormat df=new DecimalFormat("###.#");
		return  String.valueOf(df.format(this.Distance/1000.0)) + "km";
	}
	
	public void setDistance(int value){
		this.Distance = value;
	}

	/**
	 * 能接受的服务项目
	 */
	public String getServiceItems(){
		// Each name is followed by one space, so items named A and B give "A B " with a trailing
		// space, and an empty list gives "".
		String items = "";
		for(DicDataItem m : ServiceItems){
			items += m.getName() + " ";
		}
		return items;
	}
	
	public ArrayList<DicDataItem> getDeliveryModes(){
		// The field is rebuilt from ServiceItems on every call, so a list returned by an earlier
		// call is not updated later.
		DeliveryModes = new ArrayList<DicDataItem>();
		for(DicDataItem m : ServiceItems){
			// Only IDs from 10 to 19 count as delivery modes. With items whose IDs are 11, 23 and
			// 5, this returns only the item with ID 11.
			if (m.getID() >= 10 && m.getID() <= 19){
				DeliveryModes.add(m);
			}
		}
		return DeliveryModes;
	}
	
	public ArrayList<DicDataItem> getBalanceModes(){
		BalanceModes = new ArrayList<DicDataItem>();
		for(DicDataItem m : ServiceItems){
			// IDs from 20 to 29 go here. In the 11, 23, 5 example only 23 is kept, and 5 appears
			// in neither list but still appears in getServiceItems text.
			if (m.getID() >= 20 && m.getID() <= 29){
				BalanceModes.add(m);
			}
		}
		return BalanceModes;
	}
	
	public void setServiceItems(ArrayList<DicDataItem> value){
		// The caller's list is kept as it is, and all three derived getters iterate it, so it must
		// not be null.
		this.ServiceItems = value;
	}
	
	public ArrayList<Promotor> getPromotors(){
		// Returns the stored list itself, so changes the caller makes to it also change this
		// object.
		return this.Promotors;
	}
	
	public void setPromotors(ArrayList<Promotor> value){
		this.Promotors = value;
	}
}
