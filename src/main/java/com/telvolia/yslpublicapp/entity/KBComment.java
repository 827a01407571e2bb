/*
 * Carries one comment on a KB item: the writer, the text, the time, an image id and the
 * IsMyComment flag. Every accessor passes its field through, except getCommentTime, which turns
 * the stored timestamp into display text.
 */
package com.telvolia.yslpublicapp.entity;

public class KBComment {

	public KBComment(){
		
	}

	private int ID=0;
	public int getID(){
		return this.ID;
	}
	public void setID(int value){
		this.ID=value;
	}
	
	private boolean IsMyComment=false;
	public boolean getIsMyComment() {
		return IsMyComment;
	}
	public void setIsMyComment(boolean isMyComment) {
		IsMyComment = isMyComment;
	}

	private String CommentUser="";
	public String getCommentUser(){
		return this.CommentUser;
	}
	public void setCommentUser(String value){
		this.CommentUser=value;
	}
	
	private String Content="";
	public String getContent(){
		return this.Content;
	}
	public void setContent(String value){
		this.Content=value;
	}
	
	private String CommentTime="1900-01-01";
	public String getCommentTime(){
		
		// Any value containing "1900", the default included, gives "". Any other value must have
		// at least 16 characters; a "yyyy-MM-ddTHH:mm:ss" value becomes "yyyy-MM-dd HH:mm".
		return this.CommentTime.indexOf("1900")>=0 ? "" : this.CommentTime.substring(0,16).replace("T", " ");
	}
	public void setCommentTime(String value){
		this.CommentTime=value;
	}
	
	private String CommentUserImageGUID = "";
	public String getCommentUserImageGUID() {
		return CommentUserImageGUID;
	}
	public void setCommentUserImageGUID(String commentUserImageGUID) {
		CommentUserImageGUID = commentUserImageGUID;
	}
}
