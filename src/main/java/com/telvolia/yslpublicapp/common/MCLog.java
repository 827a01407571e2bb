package com.telvolia.yslpublicapp.common;

import android.util.Log;

import com.telvolia.yslpublicapp.BuildConfig;

/**
 * Log wrapper. Verbose lines are written only in debug builds; errors always.
 */
public class MCLog {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
