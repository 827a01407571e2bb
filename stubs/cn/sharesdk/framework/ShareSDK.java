// Stand-in for the ShareSDK sign-in and share service: no network; a platform is signed in
// only by a test's own call (signIn / approveNextSignIn), and shares are recorded here.
package cn.sharesdk.framework;

import java.util.LinkedHashMap;

import android.content.Context;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final LinkedHashMap<String, Platform> PLATFORMS = new LinkedHashMap<String, Platform>();
	static {
		add(new Wechat());
		add(new SinaWeibo());
		add(new QQ());
	}

	private static Platform lastSharePlatform;
	private static Platform.ShareParams lastShareParams;

	private static void add(Platform platform) {
		PLATFORMS.put(platform.getName(), platform);
	}

	/**
	 * Empty, unlike ShareSDK's, which sets the SDK up with its app key; this stub's platforms
	 * exist as soon as the class loads.
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * Timeouts are ignored here, as nothing connects.
	 */
	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static Platform getPlatform(String name) {
		return PLATFORMS.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static int platformNameToId(String name) {
		Platform platform = getPlatform(name);
		return platform == null ? -1 : platform.id;
	}

	static synchronized void recordShare(Platform platform, Platform.ShareParams params) {
		lastSharePlatform = platform;
		lastShareParams = params;
	}

	// ---- for tests ----

	/** Signs the named platform in with this account. */
	public static void signIn(String platformName, String userId, String userName) {
		getPlatform(platformName).getDb().set(userId, userName);
	}

	/** The next showUser on the named (signed-out) platform signs in with this account. */
	public static void approveNextSignIn(String platformName, String userId, String userName) {
		getPlatform(platformName).pending = new String[] { userId, userName };
	}

	/** Signs every platform out and forgets pending sign-ins and the last share. */
	public static synchronized void signOutAll() {
		for (Platform platform : PLATFORMS.values()) {
			platform.removeAccount();
			platform.pending = null;
		}
		lastSharePlatform = null;
		lastShareParams = null;
	}

	/** Name of the platform that received the last share, or null. */
	public static synchronized String getLastSharePlatform() {
		return lastSharePlatform == null ? null : lastSharePlatform.getName();
	}

	/** Content of the last share, or null. */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return lastShareParams;
	}
}
