// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.a;

import android.content.Context;

class h {

	e ac_2 = new e();
	String c;

	boolean f() {
		return false;
	}

	static void access$700(h outer, h message, Context context) {
	}
}
