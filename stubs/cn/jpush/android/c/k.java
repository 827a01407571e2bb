// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.c;

import android.content.Context;

public class k {

	public static String a(Context context, String messageId) {
		return "";
	}

	public static String b(Context context, String messageId) {
		return "";
	}
}
