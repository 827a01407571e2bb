// Stand-in for the ShareSDK sign-in and share service: its cache folder helper.
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {

	/** A folder (ending in "/") under the app's cache directory; created when missing. */
	public static String getCachePath(Context context, String folder) {
		File dir = new File(context.getCacheDir(), folder == null ? "ShareSDK" : folder);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
