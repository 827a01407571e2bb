/*
 * Sums up a member's points account: totals added and exchanged, the balance, points due to expire
 * with their date, this month's points and the last add date. Four of the amounts are doubles
 * returned as text through one shared whole-or-one-decimal rule. ThisMonthPoints comes back as a
 * raw double. The date getters keep only the first ten characters, and getWillExpireDate also
 * turns the "1900-01-01" default into "".
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MemberPointsInfo implements Serializable{
	public MemberPointsInfo(){

	}

	private double TotalAddUpPoints;
	public void setTotalAddUpPoints(double totalAddUpPoints){this.TotalAddUpPoints=totalAddUpPoints;}
	public String getTotalAddUpPoints(){
		
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Whole totals print without decimals, so 120.0 gives "120". Otherwise "#.0" with
		// Locale.US rounds to one decimal, and parsing back lets Double.toString print it, so
		// 120.37 becomes "120.4".
		int isTwo = Double.valueOf(TotalAddUpPoints).intValue();
		
		if(isTwo==TotalAddUpPoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.TotalAddUpPoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}
	
	}

	private double TotalExchangePoints;
	public void setTotalExchangePoints(double totalExchangePoints){this.TotalExchangePoints=totalExchangePoints;}
	public String getTotalExchangePoints(){
		
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same conversion. A value that rounds up to a whole number keeps a trailing ".0", so 9.98
		// gives "10.0" rather than "10".
		int isTwo = Double.valueOf(TotalExchangePoints).intValue();
		
		if(isTwo==TotalExchangePoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.TotalExchangePoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}
		
	}
	
	private double BalancePoints;
	public void setBalancePoints(double balancePoints){this.BalancePoints=balancePoints;}
	public String getBalancePoints(){
		
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same conversion as the totals above, applied to the balance.
		int isTwo = Double.valueOf(BalancePoints).intValue();
		
		if(isTwo==BalancePoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.BalancePoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}
		
	}
	
	private double WillExpirePoints;
	public void setWillExpirePoints(double willExpirePoints){this.WillExpirePoints=willExpirePoints;}
	public String getWillExpirePoints(){
		
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same conversion again, applied to the points due to expire.
		int isTwo = Double.valueOf(WillExpirePoints).intValue();
		
		if(isTwo==WillExpirePoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.WillExpirePoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}
		
	}
	
	private double ThisMonthPoints;
	public void setThisMonthPoints(double thisMonthPoints){this.ThisMonthPoints=thisMonthPoints;}
	/**
	 * Returned as a raw double, unlike the other amounts, so callers must do their own formatting.
	 */
	public double getThisMonthPoints(){return this.ThisMonthPoints;}
	
	private String LastAddUpDate;
	public void setLastAddUpDate(String lastAddUpDate){this.LastAddUpDate=lastAddUpDate;}
	public String getLastAddUpDate(){
		// LastAddUpDate starts null, so it must be set before this is called. Values of ten or
		// more characters are cut to ten; shorter ones come back as given.
		return this.LastAddUpDate.length() >= 10 ? this.LastAddUpDate.substring(0,10): this.LastAddUpDate;
	}
	
	private String WillExpireDate = new String("1900-01-01");
	public void setWillExpireDate(String value) {
		WillExpireDate = value;
	}
	public String getWillExpireDate() {
		// Needs at least ten characters, as the default has. A stored "yyyy-MM-ddTHH:mm:ss" gives
		// "yyyy-MM-dd", and any value whose first ten characters are the default date gives "".
		return !this.WillExpireDate.substring(0,10).equals("1900-01-01") ? this.WillExpireDate.substring(0,10) : "";
	}
}
