// Stand-in for an internal of the JPush push service, only so that cn.jpush.android.a.i compiles.
package cn.jpush.android.a;

class e {

	String j;
	boolean i;
	String k;
	String n;
}
