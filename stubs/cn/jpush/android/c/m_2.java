// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.c;

import android.content.Context;

public class m_2 {

	public static boolean a(String path, String content, Context context) {
		return false;
	}
}
