// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.c;

public class n {

	/** No network in the stand-in: nothing is downloaded. */
	public static String a(String url, int retries, long timeout) {
		return null;
	}

	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}
}
