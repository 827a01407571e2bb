// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {

	public static void a(String messageId, int code, Context context) {
	}

	public static void a(String messageId, int code, String detail, Context context) {
	}
}
