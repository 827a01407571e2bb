/*
 * Static checks and conversions: a pattern test for e-mail addresses on trimmed input, and a
 * mapping from dictionary items to an array of their names.
 */
package com.telvolia.yslpublicapp.util;

import com.telvolia.yslpublicapp.entity.Dictionary_Data;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Util {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * True when the text is a valid e-mail address.
	 */
	public static boolean emailFormat(String email) {
		if (email == null)
			return false;
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * The names of the dictionary items, in list order.
	 */
	public static String[] transdic(ArrayList<Dictionary_Data> list) {
		if (list == null)
			return new String[0];
		String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
		}
		return names;
	}
}
