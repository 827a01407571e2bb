/*
 * Describes one change to a member's points: the amounts as doubles, plus text fields for time,
 * expiry, source, product, retailer and remark. The four amount getters share one rule that turns
 * a double into display text. The date getters cut stored timestamps to date or minute length.
 * getProductDate needs its setter to have run, and the plain string getters return null until set.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MemberPointsChangeDetail implements Serializable {	

	public MemberPointsChangeDetail()
	{

	}

	private double Points;
	public void setPoints (double points){this.Points=points;}
	public String getPoints(){ 
		double pointNum;
		// Locale.US keeps the decimal separator a '.', so Double.parseDouble can read the
		// formatted text whatever the device locale is.
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Whole amounts return as integer text, so 5.0 gives "5". intValue truncates toward zero,
		// so the comparison is equal only when there is no fractional part.
		int isTwo = Double.valueOf(Points).intValue();
		
		if(isTwo==Points){
			return isTwo+"";
		}else{
			// Fractional amounts are rounded to one decimal by the "#.0" pattern, then parsed back
			// so Double.toString prints them. So 12.36 gives "12.4", while 12.96 becomes "13.0"
			// and keeps its ".0".
			String numStr = format.format(this.Points);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}

	}
	private double Balance;
	public void setBalance (double balance){this.Balance=balance;}
	public String getBalance(){
		double BalancePoints;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same conversion as getPoints: 7.0 gives "7" and 7.26 gives "7.3".
		int isTwo = Double.valueOf(Balance).intValue();
		if(isTwo==Balance){
			return isTwo+"";
		}else{
			String numStr = format.format(this.Balance);
			BalancePoints = Double.parseDouble(numStr);
			return BalancePoints+"";
		}
	}

	private String ChangeTime = null;
	public void setChangeTime (String changeTime){this.ChangeTime=changeTime;}
	public String getChangeTime() {
		
		// ChangeTime must be set first. Values of 10 or more characters are cut to at most 16, so a
		// date alone stays whole. "T" becomes a space, and shorter values are returned unchanged.
		return this.ChangeTime.length()>=10 ? this.ChangeTime.substring(0,Math.min(16,this.ChangeTime.length())).replace("T", " "):this.ChangeTime;
	}

	private String ExpiryDate = "";
	public void setExpiryDate (String expiryDate){this.ExpiryDate=expiryDate;}
	public String getExpiryDate() {
		// Values containing "1900" give "". Others are cut to at most 10 characters, so the unset ""
		// stays empty.
		return this.ExpiryDate.indexOf("1900")>=0 ? "" : this.ExpiryDate.substring(0,Math.min(10,this.ExpiryDate.length()));
	}

	private String Flag = null;
	public void setFlag (String flag){this.Flag=flag;}
	public String getFlag() {
		return Flag;
	}

	private String SourceName = null;
	public void setSourceName(String sourceName){this.SourceName=sourceName;}
	public String getSourceName() {
		return SourceName;
	}

	private String Product = null;
	public void setProduct (String product){this.Product=product;}
	public String getProduct() {
		return Product;
	}

	private String ProductCode = null;
	public void setProductCode (String productCode){this.ProductCode=productCode;}
	public String getProductCode() {
		return ProductCode;
	}

	private String ProductDate = null;
	public void setProductDate (String productDate){this.ProductDate=productDate;}
	public String getProductDate() {

		// Cut to the first ten characters when it is at least that long; shorter values come back
		// unchanged. The field starts as null, so it must be set first.
		return this.ProductDate.length()>=10 ? this.ProductDate.substring(0,10):this.ProductDate;
	}

	private String Retailer = null;
	public void setRetailer (String retailer){this.Retailer=retailer;}
	public String getRetailer() {
		return Retailer;
	}

	private String Remark = null;
	public void setRemark (String remark){this.Remark=remark;}
	public String getRemark() {
		return Remark;
	}
	
	private double CostPoints;
	public void setCostPoints (double costPoints){this.CostPoints=costPoints;}
	public String getCostPoints(){
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same whole-or-one-decimal conversion as getPoints. A negative fractional value such as
		// -3.47 also takes the format branch, because intValue gives -3, and it comes back as
		// "-3.5".
		int isTwo = Double.valueOf(CostPoints).intValue();
		
		if(isTwo==CostPoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.CostPoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}

	}
	
	private double RemnantPoints;
	public void setRemnantPoints (double remnantPoints){this.RemnantPoints=remnantPoints;}
	public String getRemnantPoints(){
		double pointNum;
		DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); 
		// Same conversion again. 0.04 formats as ".0" because the pattern needs no integer digit,
		// and parsing that back gives "0.0".
		int isTwo = Double.valueOf(RemnantPoints).intValue();
		
		if(isTwo==RemnantPoints){
			return isTwo+"";
		}else{
			String numStr = format.format(this.RemnantPoints);
			pointNum = Double.parseDouble(numStr);
			return pointNum+"";
		}

	}
}
