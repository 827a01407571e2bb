// Stand-in for the JPush push service: no server; registration and alias calls succeed locally.
package cn.jpush.android.api;

import java.util.Set;
import java.util.UUID;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** A stable id for this app package. */
	public static String getRegistrationID(Context context) {
		// Real JPush returns a server-assigned id, empty until registration ends; here the package
		// name yields it.
		return UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
	}

	/** Records the alias and reports success (code 0) to the callback at once. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** For tests: the alias last set with setAliasAndTags, or null. */
	public static String getAlias() {
		return alias;
	}
}
