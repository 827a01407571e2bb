// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.a;

import android.content.Context;

class d {

	static boolean a(String k, Context context, String base, String messageId, boolean flag) {
		return false;
	}
}
