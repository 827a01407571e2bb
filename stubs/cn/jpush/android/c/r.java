// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.c;

public class r {

	public static void b() {
	}
}
