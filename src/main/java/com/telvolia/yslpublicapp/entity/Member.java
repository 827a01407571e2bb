/*
 * Holds a member's profile in one Serializable object: contact details, family and baby fields,
 * CRM and city numbers, and attachments. Most accessors pass the field through unchanged, but
 * getBirthday and getActiveDate cut stored timestamps down to a ten-character date. Fields
 * declared at the top without a value stay null, 0 or false until set, while the later ones start
 * with "" or a number. Callers should not assume every string getter is non-null.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class Member implements Serializable{
	public Member(){

	}

	private String ActiveDate;
	private int CRMID;
	private String BabyName;
	private boolean EmailVerifyFlag;
	private String Hobby;
	private String ID;
	private int OfficialCity;
	private String Sex;
	private String UserBirthDay;
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	private String RealName="";
	public String getRealName(){
		return this.RealName;
	}
	public void setRealName(String realName){
		this.RealName=realName;
	}

	private int MemberType=1;
	public int getMemberType() {   
		return MemberType;
	}
	public void setMemberType(int membertype) {
		MemberType = membertype;
	}

	private String Mobile="";
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile){
		this.Mobile=mobile;
	}
	private String Birthday="1900-01-01";
	public String getBirthday() {
		// Yields "" for a value shorter than ten characters and for the default date. Otherwise it
		// returns the first ten characters, so "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd". Setting
		// null makes this throw when length() is called.
		String result = "";
		if(this.Birthday.length()>=10)
		{
			result = this.Birthday.substring(0,10);
			if("1900-01-01".equals(result))
			{
				result = "";
			}
		}
		
		return result;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public int getOfficialCity() {
		return OfficialCity;
	}

	public void setOfficialCity(int officialcity) {
		OfficialCity = officialcity;
	}

	private String Address = "";
	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	private String Email = "";
	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public boolean isEmailVerifyFlag() {
		return EmailVerifyFlag;
	}

	public void setEmailVerifyFlag(boolean emailVerifyFlag) {
		EmailVerifyFlag = emailVerifyFlag;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	/**
	 * Public field as well as a getter/setter pair, so other code can change it without going
	 * through setHomeRole.
	 */
	public String HomeRole="0";
	public String getHomeRole() {
		return HomeRole;
	}

	public void setHomeRole(String homeRole) {
		HomeRole = homeRole;
	}

	public String getBabyName() {
		return BabyName;
	}

	public void setBabyName(String babyName) {
		BabyName = babyName;
	}

	public String getHobby() {
		return Hobby;
	}

	public void setHobby(String hobby) {
		Hobby = hobby;
	}

	public String getActiveDate() {
		// ActiveDate has no default, so setActiveDate must run before this or length() throws.
		// Values under ten characters give "" rather than coming back as they are.
		return ActiveDate.length() >= 10 ? ActiveDate.substring(0,10): "";
	}

	public void setActiveDate(String activeDate) {
		ActiveDate = activeDate;
	}

	public int getCRMID() {
		return CRMID;
	}

	public void setCRMID(int cRMID) {
		CRMID = cRMID;
	}
	/**
	 * Public array with no default: getAtts returns null until setAtts is called. The setter keeps
	 * the caller's array itself, so later edits to that array show here.
	 */
	public Attachment[] Atts;
	public Attachment[] getAtts() {
		return Atts;
	}

	public void setAtts(Attachment[] atts) {
		Atts = atts;
	}

	private String Vocation="0";
	public String getVocation() {
		return Vocation;
	}
	public void setVocation(String value){
		this.Vocation=value;
	}
	private int FamilySize=0;
	public int getFamilySize() {
		return FamilySize;
	}

	public void setFamilySize(int value) {
		this.FamilySize = value;
	}
	
	private int TotalIncome = 0;
	public int getTotalIncome() {
		return TotalIncome;
	}
	public void setTotalIncome(int value) {
		this.TotalIncome = value;
	}
	
	private String ReferrerMobile="";
	private String PromotorMobile="";

	public String getPromotorMobile() {
		return PromotorMobile;
	}

	public void setPromotorMobile(String promotorMobile) {
		PromotorMobile = promotorMobile;
	}

	public String getReferrerMobile() {
		return ReferrerMobile;
	}
	public void setReferrerMobile(String value){
		this.ReferrerMobile=value;
	}


	/**
	 * Separate from Birthday: returned exactly as set, with no cutting or placeholder check, and
	 * null until set.
	 */
	public String getUserBirthDay() {
		return UserBirthDay;
	}
	public void setUserBirthDay(String value){
		this.UserBirthDay=value;
	}

	private String ImageGUID = "00000000-0000-0000-0000-000000000000";
	public String getImageGUID() {
		return ImageGUID;
	}

	public void setImageGUID(String imageGUID) {
		ImageGUID = imageGUID;
	}

	

}
