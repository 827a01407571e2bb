/*
 * Static helpers with no state. Base64Object and DeBase64Object work as a matched pair: an object
 * goes in through Java serialization and Base64 and comes back by the reverse, and "" stands for
 * null in both directions. The other helpers stand alone: density conversion, extension checks
 * against fixed lowercase lists, three alert dialogs, a power-of-two sample size for
 * BitmapFactory, and a connection-type name.
 */
package com.telvolia.yslpublicapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.telvolia.yslpublicapp.MCApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Static helpers: the Base64 object store behind SharePreferenceUtil, screen metrics, file
 * types, message dialogs, bitmap sampling and the network type.
 */
public class Tools {

	/**
	 * Entries must stay lowercase, because inList lower-cases its input and then compares exactly.
	 */
	private static final String[] VIDEO_EXTS = { "mp4", "3gp", "3gpp", "m4v", "webm", "mkv", "ts" };
	private static final String[] PICTURE_EXTS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	/**
	 * Java-serializes the object and returns it Base64-encoded. null becomes "", which
	 * DeBase64Object turns back into null.
	 */
	public static String Base64Object(Object obj) {
		if (obj == null)
			return "";
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// DEFAULT inserts line breaks into longer output; DeBase64Object decodes with the same
			// flag, so the two must change together.
			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reverses Base64Object. null, "" and anything that does not decode give null.
	 */
	public static Object DeBase64Object(String value) {
		if (TextUtils.isEmpty(value))
			return null;
		ObjectInputStream ois = null;
		try {
			byte[] data = Base64.decode(value, Base64.DEFAULT);
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Throwable e) {
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static DisplayMetrics GetMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 is 10.5,
		// and 10.5 + 0.5 truncates to 11 rather than 10.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * @param ext file extension without the dot
	 */
	public static boolean IsSupportVideos(String ext) {
		return inList(ext, VIDEO_EXTS);
	}

	/**
	 * True when the name ends with a picture extension.
	 */
	public static boolean isPicture(String name) {
		if (TextUtils.isEmpty(name) || name.lastIndexOf(".") < 0)
			return false;
		// Only the text after the last dot counts: "a.tar.JPG" checks "JPG", which matches once
		// lower-cased, while "photo." leaves "" and is rejected.
		return inList(name.substring(name.lastIndexOf(".") + 1), PICTURE_EXTS);
	}

	private static boolean inList(String ext, String[] exts) {
		if (TextUtils.isEmpty(ext))
			return false;
		// Trimmed and lower-cased in a fixed locale, so " MP4" matches "mp4" whatever the device's
		// language.
		String lower = ext.trim().toLowerCase(Locale.US);
		for (String e : exts) {
			if (e.equals(lower))
				return true;
		}
		return false;
	}

	/**
	 * Shows the message; OK closes the activity.
	 */
	public static void ShowBackmessageDialog(final Activity activity, String message) {
		// Not cancelable, so Back cannot dismiss it; the only way out is OK, which also finishes
		// the activity.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	public static void ShowmessageDialog(Context context, String message) {
		// Cancelable by default, and neither OK nor Back does more than close the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks whether to leave the app; OK closes the activity and exits the application.
	 */
	public static void ShowFinishMessage(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The activity is finished before the application's exit is called.
						activity.finish();
						MCApplication.getInstance().exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Largest power of two that keeps both sides at or above the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// An image already within the requested size keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles while the halved sides, divided by the current size, still reach the
			// request: 4000x3000 for 800x800 halves to 2000x1500, passes at 1 (giving 2) and fails
			// at 2 because 750 < 800, so 2 is returned.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * "WIFI", "MOBILE", another connection type's name, or "" when there is no connection.
	 */
	public static String getNetType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return "";
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that is known but not connected is reported as "", the same as having no
			// network.
			if (info == null || !info.isConnected())
				return "";
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return "WIFI";
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return "MOBILE";
			// Any other type is reported by its type name in upper case, or "" if it has none.
			return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase(Locale.US);
		} catch (Exception e) {
			// A failing system call, such as one made without permission to read the network
			// state, also gives "".
			return "";
		}
	}
}
