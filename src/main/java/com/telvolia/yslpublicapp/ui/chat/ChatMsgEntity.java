/*
 * Holds one chat message as plain fields with getters and setters: sender name, date text, body, a
 * direction flag and the attached articles. It has no logic of its own, and a whole conversation
 * is serialized as a list of these objects.
 */
package com.telvolia.yslpublicapp.ui.chat;

import com.telvolia.yslpublicapp.entity.KBArticle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message of the online Q&A chat. Serializable because the conversation is kept in the
 * preferences.
 */
public class ChatMsgEntity implements Serializable {

	/**
	 * No serialVersionUID is declared, so adding, removing or retyping a field changes the
	 * computed one, and a conversation stored before that change no longer deserializes.
	 */
	private String name;

	private String date;

	private String text;

	/**
	 * true for a message from the service, false for one from the user
	 */
	private boolean msgType;

	/**
	 * articles offered with a service message
	 */
	private ArrayList<KBArticle> listKB;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public ArrayList<KBArticle> getListKB() {
		return listKB;
	}

	public void setListKB(ArrayList<KBArticle> listKB) {
		this.listKB = listKB;
	}
}
