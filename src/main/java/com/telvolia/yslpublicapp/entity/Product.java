/*
 * Carries one catalog product: identity and codes, text, prices, purchase limits, stock and points
 * values, brand, delivery area and an attachment list. Getters return stored values as they are,
 * except getInsertTime, which keeps only the date part. Every field but Forage starts with a
 * default, so most getters give "" or zero rather than null before any setter runs.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable{

	public Product()
	{

	}
	
	/**
	 * The only string here with no default, so getForage returns null until it is set.
	 */
	private String Forage;
	public String getForage() {
		return Forage;
	}

	public void setForage(String forage) {
		Forage = forage;
	}
	
	
	private int AvailableQuantity=0;
	public int getAvailableQuantity() {
		return AvailableQuantity;
	}
	
	public void setAvailableQuantity(int value) {
		this.AvailableQuantity = value;
	}
	
	/**
	 * Plain ints with no range checks: the setters store negative values, or a minimum above the
	 * maximum, exactly as given.
	 */
	private int MaxBuyQuantity=0;
	public int getMaxBuyQuantity() {
		return MaxBuyQuantity;
	}
	
	public void setMaxBuyQuantity(int value) {
		this.MaxBuyQuantity = value;
	}
	
	private int MinBuyQuantity=0;
	public int getMinBuyQuantity() {
		return MinBuyQuantity;
	}
	
	public void setMinBuyQuantity(int value) {
		this.MinBuyQuantity = value;
	}
	
	private int Catalog=0;
	public int getCatalog() {
		return Catalog;
	}
	
	public void setCatalog(int value) {
		this.Catalog = value;
	}
	
	/**
	 * A float, like the prices below. Nothing in this class rounds or formats it.
	 */
	private float IntegralPoints=0;
	public float getIntegralPoints() {
		return IntegralPoints;
	}
	
	public void setIntegralPoints(float value) {
		this.IntegralPoints = value;
	}
	
	private String DeliveryArea="";
	public String getDeliveryArea() {
		return DeliveryArea;
	}
	
	public void setDeliveryArea(String value) {
		this.DeliveryArea = value;
	}
	
	private String Brand="";
	public String getBrand() {
		return Brand;
	}
	
	public void setBrand(String value) {
		this.Brand = value;
	}
	
	private int BuyCounts=0;
	public int getBuyCounts() {
		return BuyCounts;
	}
	
	public void setBuyCounts(int value) {
		this.BuyCounts = value;
	}

	/**
	 * Empty list to begin with. The getter hands out this same list, so adding to it changes the
	 * product, and setAtts swaps in the caller's list.
	 */
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	
	public ArrayList<Attachment> getAtts() {
		return Atts;
	}

	public void setAtts(ArrayList<Attachment> atts) {
		Atts = atts;
	}

	private String Spec="";
	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
	}

	private String Description="";
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	private int ID=0;
	public int getID(){
		return this.ID;
	}

	public void setID(int id){
		this.ID=id;
	}
	private String Code="";
	public String getCode(){
		return this.Code;
	}

	public void setCode(String code){
		this.Code=code;
	}

	private String Name="";
	public String getName(){
		return this.Name;
	}

	public void setName(String pdtname){
		this.Name=pdtname;
	}

	private String Content="";
	public String getContent(){
		return this.Content;
	}

	public void setContent(String value){
		this.Content=value;
	}

	private String BarCode="";
	public String getBarCode(){
		return this.BarCode;
	}

	public void setBarCode(String barcode){
		this.BarCode=barcode;
	}

	/**
	 * (float) 0.00 is simply 0.0f. Prices keep float precision and are not rounded or formatted
	 * here.
	 */
	private float StdPrice = (float) 0.00;
	public float getStdPrice(){
		return this.StdPrice;  
	}

	public void setStdPrice(float value){
		this.StdPrice=value;  
	}

	private float ActPrice = (float) 0.00;
	public float getActPrice(){
		return this.ActPrice;
	}

	public void setActPrice(float value){
		this.ActPrice=value;
	}

	private String InsertTime="1900-01-01";
	public String getInsertTime(){
		// Always takes the first ten characters, so the value must be at least ten long, as the
		// default is. "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd", and the default comes back as
		// "1900-01-01" rather than being hidden.
		return this.InsertTime.substring(0,10);
	}

	public void setInsertTime(String value){
		this.InsertTime=value;
	}

	/**
	 * Boxed Boolean starting at false. setRecommend(null) is stored as given, and unboxing
	 * getRecommend() would then throw.
	 */
	private Boolean Recommend=false;
	public Boolean getRecommend(){
		return this.Recommend;
	}

	public void setRecommend(Boolean value){
		this.Recommend=value;
	}

	private String ImageGUID = ""; 
	
	public String getImageGUID() {
		return ImageGUID;
	}

	public void setImageGUID(String imageGUID) {
		ImageGUID = imageGUID;
	}
	
}
