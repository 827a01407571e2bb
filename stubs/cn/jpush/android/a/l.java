// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.a;

class l {

	static boolean a(String s) {
		return s != null && s.length() > 0;
	}
}
