/*
 * Shows a bitmap in an ImageView by trying three sources in order: ImageLoader's shared memory
 * cache, a local file, and finally an asynchronous download through MCSWebDownLoadProvider. Each
 * decoded bitmap is put into the memory cache under the same key used to look it up (the id or the
 * path), so later calls for that key skip decoding. The shorter overloads pass width 0 and
 * constraint true. Width and the constraint flag go unchanged to
 * ImageLoader.decodeSampledBitmapFromResource.
 */
package com.telvolia.yslpublicapp.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;

import java.io.File;

public class ImageTool {

	public static void setGifImage(String imageDir, ImageView gisImageView,
			String imageGUID) {
		setGifImage(imageDir, gisImageView, imageGUID, 0, true);
		
	}
	public static void setGifImage(String imageDir, ImageView gisImageView,
			String imageGUID,int width) {
		setGifImage(imageDir, gisImageView, imageGUID, width, true);
		
	}

	public static void setGifImage(String imageDir, ImageView gisImageView,
			String imageGUID,int width,boolean ISConstraint) {
		// This flag on the shared loader is set to false on every id-based call; the path-based
		// overloads leave it alone.
		ImageLoader.getInstance().isRecycleWhenRemove = false;
		Bitmap image = ImageLoader.getInstance()
				.getBitmapFromMemoryCache(imageGUID);
		// An empty id, or one equal to the constant below, leaves the view as it was and starts no
		// download.
		if (TextUtils.isEmpty(imageGUID)
				|| imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
			return;
		}
		if (image != null && !image.isRecycled()) {
			gisImageView.setImageBitmap(image);
		} else {
			// The ".png" name is tried first and ".JPEG" only when no png exists, so a png wins if
			// both files are present.
			File localImageFile = new File(imageDir, imageGUID + ".png");
			if (!localImageFile.exists())
				localImageFile = new File(imageDir, imageGUID + ".JPEG");
			if (localImageFile.exists()) {
				image = ImageLoader.decodeSampledBitmapFromResource(
						localImageFile.getAbsolutePath(), width,ISConstraint);
				if (image != null) {
					ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID,
							image);
					gisImageView.setImageBitmap(image);
				} else {
					// A file that exists but fails to decode is deleted before downloading. The
					// download then always uses constraint true, whatever ISConstraint was.
					localImageFile.delete();
					downloadImage(imageDir, gisImageView, imageGUID,width,true);
				}
			} else
				downloadImage(imageDir, gisImageView, imageGUID,width,true);
		}
	}

	public static void setGifImage(String imagepath, ImageView gisImageView,int width) {
		setGifImage(imagepath, gisImageView, width, true);
		
	}
	
	/**
	 * Unlike the id-based overload, this one has no download fallback. A missing file leaves the
	 * view unchanged, and an undecodable file is deleted.
	 */
	public static void setGifImage(String imagepath, ImageView gisImageView,int width,boolean ISConstraint) {
		Bitmap image = ImageLoader.getInstance()
				.getBitmapFromMemoryCache(imagepath);
		if (image != null && !image.isRecycled()) {
			gisImageView.setImageBitmap(image);
		} else {
			File localImageFile = new File(imagepath);
			if (localImageFile.exists()) {
				image = ImageLoader.decodeSampledBitmapFromResource(
						localImageFile.getAbsolutePath(), width,ISConstraint);
				if (image != null) {
					ImageLoader.getInstance().addBitmapToMemoryCache(imagepath,
							image);
					gisImageView.setImageBitmap(image);
				} else {
					localImageFile.delete();
				}
			} 
		}
	}
	
	public static void downloadImage(String imageDir, ImageView gisImageView,
			final String guidStr) {
		downloadImage(imageDir, gisImageView, guidStr, 0, true);
	}
	/**
	 * On SUCCESS, obj's string form is decoded as a file path and cached under guidStr before it
	 * is shown. Any other error code, or a decode that returns null, leaves the view unchanged. An
	 * exception while starting the download is printed and not rethrown.
	 */
	public static void downloadImage(String imageDir, ImageView gisImageView,
			final String guidStr,final int width,final boolean ISConstraint) {
		try {
			final ImageView imageview = gisImageView;
			MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, guidStr,
					new MODCallback() {
						@Override
						public void onDownloadSize(int size){
						}
						
						@Override
						public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								Bitmap image = ImageLoader
										.decodeSampledBitmapFromResource(
												obj.toString(),width,ISConstraint);
								if (image != null) {
									ImageLoader.getInstance()
											.addBitmapToMemoryCache(guidStr, image);
									imageview.setImageBitmap(image);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
