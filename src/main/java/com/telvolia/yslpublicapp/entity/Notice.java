/*
 * Holds one notice: topic, keywords, content, an image id, the CanComment and HasRead flags, its
 * insert time and an attachment list. Every accessor passes its value through, except
 * getInsertTime, which shortens the stored time to a date.
 */
package com.telvolia.yslpublicapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable{

	public Notice()
	{

	} 

	private int ID=0;
	public void setID(int value){
		this.ID=value;
	}
	public int getID(){
		return this.ID;
	}

	/**
	 * No default, unlike the other strings here, so it stays null until setImageGUID runs.
	 */
	private String ImageGUID;
	public String getImageGUID() {
		return ImageGUID;
	}
	public void setImageGUID(String imageGUID) {
		ImageGUID = imageGUID;
	}

	private String Topic="";
	public void setTopic(String value){
		this.Topic=value;
	}
	public String getTopic(){
		return this.Topic;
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

	private boolean CanComment=false;
	public void setCanComment(boolean value){
		this.CanComment=value;
	}
	public boolean getCanComment(){
		return this.CanComment;
	}
	
	private String InsertTime="1900-01-01";
	public void setInsertTime(String value){
		this.InsertTime=value;
	}
	public String getInsertTime(){
		String result="";

		// Only the exact default string yields "". Any other value must be at least ten characters
		// long, and one like "yyyy-MM-ddTHH:mm:ss" is cut to "yyyy-MM-dd".
		if(!InsertTime.equals("1900-01-01")){

			result=InsertTime.substring(0,10);
		}

		return result;
	}
	private boolean HasRead=false;
	public void setHasRead(boolean value){
		this.HasRead=value;
	}
	public boolean getHasRead(){
		return this.HasRead;
	}
	
	/**
	 * Empty list from the start. getAtts returns this same list, and setAtts replaces it, null
	 * included.
	 */
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();

	public void setAtts(ArrayList<Attachment> value){
		this.Atts = value;
	}
	public ArrayList<Attachment> getAtts(){
		return Atts;
	}
}
