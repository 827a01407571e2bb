/*
 * Turns an image chosen through an intent result into a readable file path, and turns such a file
 * into a size-bounded JPEG in Base64. For a file URI afterChosePic uses the URI's own path. For a
 * content URI it tries the media store's data column and, when that gives no readable file, copies
 * the content into the cache directory. bitmaptoString then samples, scales and compresses the
 * file at that path. The held activity supplies the content resolver and the cache directory.
 */
package com.telvolia.yslpublicapp.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image into a file path, and a file into the Base64 JPEG that is uploaded.
 */
public class TakePicTool {
	private Activity activity;

	public TakePicTool(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The file path of the image picked in a gallery or ACTION_GET_CONTENT result. A content
	 * item without a file path is copied into the cache directory. null when nothing can be read.
	 */
	public String afterChosePic(Intent data) {
		if (data == null || data.getData() == null)
			return null;
		Uri uri = data.getData();
		String scheme = uri.getScheme();
		// A URI with no scheme is taken as a bare path, the same as a file URI.
		if (scheme == null || "file".equalsIgnoreCase(scheme))
			return uri.getPath();
		if (!"content".equalsIgnoreCase(scheme))
			return null;
		String path = queryDataColumn(uri);
		// The data column may hold nothing, or a path this app cannot read, so the path is
		// returned only once the file can be read; otherwise the bytes are copied.
		if (!TextUtils.isEmpty(path) && new File(path).canRead())
			return path;
		return copyToCache(uri);
	}

	private String queryDataColumn(Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = activity.getContentResolver().query(uri, proj, null, null, null);
			// A failed query, a missing cursor or an absent column all end in null, which makes
			// afterChosePic fall back to copying.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private String copyToCache(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The image at path scaled to fit within size x size, as JPEG in Base64; "" when it can't be
	 * decoded.
	 */
	public String bitmaptoString(String path, int size) {
		if (TextUtils.isEmpty(path))
			return "";
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so inSampleSize can be chosen before any
			// pixels are allocated; for a 4000x3000 file and size 800 it comes out as 2, which
			// decodes 2000x1500.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Tools.calculateInSampleSize(options, size, size);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null)
				return "";
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Sampling only halves, so the decoded image can still exceed size; 2000x1500 is
			// scaled by min(0.4, 0.533) = 0.4 to 800x600, keeping the aspect ratio.
			if (width > size || height > size) {
				float scale = Math.min((float) size / width, (float) size / height);
				// Math.max(1, ...) keeps a very thin image valid: 5000x2 at size 800 gives a
				// height of 0.32, which rounds to 0 and is raised to 1.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
						Math.max(1, Math.round(height * scale)), true);
				// createScaledBitmap can return the source itself, and recycling it then would
				// recycle the result.
				if (scaled != bitmap)
					bitmap.recycle();
				bitmap = scaled;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Compresses as JPEG at quality 80; NO_WRAP keeps line breaks out of the Base64,
			// unlike Tools.Base64Object.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (OutOfMemoryError e) {
			return "";
		} catch (Exception e) {
			return "";
		} finally {
			// Runs after the bytes are encoded and frees whichever bitmap is current, on success
			// and on failure alike.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}
}
