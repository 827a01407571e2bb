/*
 * Holds one KB article as plain fields with getter/setter pairs. It is Serializable, so a whole
 * article, including its attachment list, can be passed or stored as one object. Every getter
 * returns the stored value unchanged. Strings start as "" and counts as 0, so a partly filled
 * article gives no null from these getters unless a caller sets null.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class KBArticle implements Serializable{	

	public KBArticle()
	{

	}

	/**
	 * Primitive flag, so it defaults to false and can never hold null, unlike IsCommented below.
	 */
	private boolean HasCollected;
	public void setHasCollected(boolean value){
		this.HasCollected=value;
	}
	public boolean getHasCollected(){
		return this.HasCollected;
	}
	private String ShareURL="";
	public String getShareURL() {
		return ShareURL;
	}
	public void setShareURL(String shareURL) {
		ShareURL = shareURL;
	}
	private String Source="";
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	private String Abstract="";
	public String getAbstract() {
		return Abstract;
	}
	public void setAbstract(String abstract1) {
		Abstract = abstract1;
	}
	private String Author="";
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	private String Remark="";
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	private int ReadCount=0;
	public int getReadCount() {
		return ReadCount;
	}
	public void setReadCount(int readCount) {
		ReadCount = readCount;
	}
	/**
	 * Boxed Boolean: it starts as false, but setIsCommented(null) is stored as given, and a caller
	 * that unboxes getIsCommented() would then throw NullPointerException.
	 */
	private Boolean IsCommented=false;
	public Boolean getIsCommented() {
		return IsCommented;
	}
	public void setIsCommented(Boolean isCommented) {
		IsCommented = isCommented;
	}
	private String FitBabyMonthName="";
	public String getFitBabyMonthName() {
		return FitBabyMonthName;
	}
	public void setFitBabyMonthName(String fitBabyMonthName) {
		FitBabyMonthName = fitBabyMonthName;
	}
	/**
	 * Kept and returned as the raw string, with no cutting or placeholder check. An unset article
	 * therefore reports the default text itself, not "".
	 */
	private String UploadTime="1900-01-01";
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
	private String ImageGUID="";
	public String getImageGUID() {
		return ImageGUID;  
	}
	public void setImageGUID(String imageGUID) {
		ImageGUID = imageGUID;
	}
	
	/**
	 * Starts as an empty list, not null. getAtts hands out this same list, so items added through
	 * it change the article. setAtts replaces the reference, and passing null makes getAtts return
	 * null.
	 */
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	public ArrayList<Attachment> getAtts() {
		return Atts;
	}

	public void setAtts(ArrayList<Attachment> atts) {
		Atts = atts;
	}
	
	
	
	private int ID=0;
	public void setID(int value){
		this.ID=value;
	}
	public int getID(){
		return this.ID;
	}
	
	private String Title="";
	public void setTitle(String value){
		this.Title=value;
	}
	public String getTitle(){
		return this.Title;
	}
	
	private String KeyWord="";
	public void setKeyWord(String value){
		this.KeyWord=value;
	}
	public String getKeyWord(){
		return this.KeyWord;
	}
	
	private String Content="";
	public void setContent(String value){
		this.Content=value;
	}
	public String getContent(){
		return this.Content;
	}
	
}
