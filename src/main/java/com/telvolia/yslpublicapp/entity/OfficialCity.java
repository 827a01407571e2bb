/*
 * Describes one city entry with its ID, SuperID, Name and Level, and can turn itself into Android
 * ContentValues keyed by field name.
 */
package com.telvolia.yslpublicapp.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class OfficialCity implements Serializable {
	public OfficialCity() {

	}

	private int ID;
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	private int SuperID;
	public int getSuperID() {
		return SuperID;
	}

	public void setSuperID(int superID) {
		SuperID = superID;
	}

	private String Name;
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	private int Level;
	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public ContentValues getContentValues() {
		// Keys are written exactly as the field names, so any store reading them must use the same
		// names. Name goes in as null if it was never set.
		ContentValues res = new ContentValues();
		res.put("ID", ID);
		res.put("Name", Name);
		res.put("SuperID", SuperID);
		res.put("Level", Level);
		return res;
	}

}
