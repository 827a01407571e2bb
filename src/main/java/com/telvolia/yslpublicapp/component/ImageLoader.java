package com.telvolia.yslpublicapp.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.telvolia.yslpublicapp.util.Tools;

/**
 * Process-wide LRU memory cache of bitmaps, sized to an eighth of the heap, plus the subsampled
 * file decoding that fills it.
 */
public class ImageLoader {
	/**
	 * Width that a decode with width 0 aims at.
	 */
	private static final int DEFAULT_WIDTH = 300;

	/**
	 * When set, a bitmap pushed out of the cache is recycled. Leave it false while views may
	 * still show the bitmap.
	 */
	public static boolean isRecycleWhenRemove = false;

	private static ImageLoader mImageLoader;
	private LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (isRecycleWhenRemove && oldValue != null && oldValue != newValue && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		if (mMemoryCache.get(key) != bitmap) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		if (key == null)
			return null;
		return mMemoryCache.get(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	public static Bitmap decodeSampledBitmapFromResource(String pathName) {
		return decodeSampledBitmapFromResource(pathName, 0, true);
	}

	/**
	 * Decodes the file subsampled for the given width (0 = the default width). With constrain the
	 * result is also scaled down to at most that width; without it the subsampled bitmap is kept.
	 *
	 * @return the bitmap, or null when the file can't be decoded
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName, int width, boolean constrain) {
		if (pathName == null)
			return null;
		try {
			int reqWidth = width > 0 ? width : DEFAULT_WIDTH;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			int reqHeight = (int) ((long) options.outHeight * reqWidth / options.outWidth);
			options.inSampleSize = Tools.calculateInSampleSize(options, reqWidth, Math.max(reqHeight, 1));
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
			if (bitmap == null)
				return null;
			if (constrain && bitmap.getWidth() > reqWidth) {
				int height = Math.max(1, (int) ((long) bitmap.getHeight() * reqWidth / bitmap.getWidth()));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, height, true);
				if (scaled != bitmap)
					bitmap.recycle();
				bitmap = scaled;
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
