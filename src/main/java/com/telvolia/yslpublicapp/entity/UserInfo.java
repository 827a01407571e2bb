/*
 * Holds a user's identity as a serializable bean: a user id string, a login name, an account type,
 * a CRM id, a member name and an anonymous flag. Each member is a plain getter/setter pair.
 * Strings default to empty and numbers to 0, except AccountType.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;

public class UserInfo  implements Serializable {

	private String aspnetUserId = "";

	public void setaspnetUserId(String aspnetUserId) {
		this.aspnetUserId = aspnetUserId;
	}
	/**aspnetUserId **/
	public String getaspnetUserId() {
		return aspnetUserId;
	}

	private String UserName = "";

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	/**注册UserName **/
	public String getUserName() {
		return UserName;
	}
	
	/**
	 * AccountType starts at 4, so a new instance reports type 4 until it is set.
	 */
	private int AccountType = 4;

	public int getAccountType() {
		return AccountType;
	}
	
	public void setAccountType(int AccountType) {
		this.AccountType = AccountType;
	}

	private int CRMID = 0;

	public int getCRMID() {
		return this.CRMID;
	}

	public void setCRMID(int CRMID) {
		this.CRMID = CRMID;
	}
	
	private String MemberName = "";

	public void setMemberName(String MemberName) {
		this.MemberName = MemberName;
	}
	/**会员姓名 **/
	public String getMemberName() {
		return MemberName;
	}


	/**
	 * A Boolean object rather than a boolean, so setIsAnonymous(null) is accepted and
	 * getIsAnonymous then returns null. Unboxing that result to a boolean throws
	 * NullPointerException.
	 */
	private Boolean IsAnonymous = false;

	public Boolean getIsAnonymous() {
		return IsAnonymous;
	}

	
	public void setIsAnonymous(Boolean value) {
		this.IsAnonymous = value;
	}
	

}
