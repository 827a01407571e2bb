/*
 * Shows an image in a title-less dialog that can be dragged with one finger and pinch-zoomed with
 * two. init builds the view, installs the touch listener and loads the picture from a fixed path
 * under external storage. The listener keeps its gesture state in shared fields: a mode, the start
 * point, the midpoint, the initial finger spacing and a saved copy of the matrix. Every event
 * rebuilds the displayed matrix from that state.
 */
package com.telvolia.yslpublicapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;

public class ImageDialog extends Dialog {

	// These matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Holds matrix as it was when the current gesture began. Each move rebuilds matrix from it, so
	 * the transform is measured from the gesture start rather than compounding on every event.
	 */
	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; the zoom scale is measured against it.
	 */
	private float oldDist;
	Bitmap bitmap = null;

	private String imageGUID;
	private SharePreferenceUtil util;

	/**
	 * Every constructor runs init, so the view is ready before the dialog is shown; this one
	 * leaves imageGUID null.
	 */
	public ImageDialog(Activity activity) {
		super(activity);
		init(activity);
	}

	public ImageDialog(Activity activity, int theme, String imgGUID) {
		super(activity, theme);
		imageGUID = imgGUID;
		init(activity);
	}

	public ImageDialog(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, String imgGUID) {
		super(activity, cancelable, cancelListener);
		imageGUID = imgGUID;
		init(activity);
	}

	/* 初始化数据 */
	private void init(Activity activity) {
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedialog);
		util = new SharePreferenceUtil(activity, "MCSPreferences");

		final ImageView view = (ImageView) findViewById(R.id.image_view);
		view
				.setImageResource(R.drawable.company_logo);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer index bits, so a second finger arrives as
				// ACTION_POINTER_DOWN.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture, and a finger still down does not resume
					// dragging until a new down event.
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Fingers closer than 10 pixels do not start a zoom, which keeps a tiny
					// oldDist from producing a huge scale.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event
								.getY()
								- start.y); // create the transformation in
											// the matrix of points
					} else if (mode == ZOOM) {
						// pinch zooming
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: fingers 100 pixels apart at start and 150 now give a scale
							// of 1.5 around the midpoint.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y); // create
																			// the
																			// transformation
																			// in
																			// the
																			// matrix
																			// of
																			// points
						}
					}
					break;
				}
				// Applies the matrix after every event. Returning true keeps the rest of the
				// gesture coming to this listener.
				view.setImageMatrix(matrix); // display the transformation on
												// screen
				return true;
			}

			// Reads pointers 0 and 1, so it is only called on a second-finger down and in zoom
			// mode.
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}

			/**
			 * Calculate the mid point of the first two fingers
			 */
			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});

		/*
		 * 进行初始显示图片
		 */

		String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + activity.getResources().getString(R.string.LOWImagePath);
		// Shows the image from a fixed path under external storage, sized to the screen width in
		// pixels.
		ImageTool.setGifImage(imgPath, view, Tools.GetMetrics(activity).widthPixels);

	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			break;
		}
		// Back still reaches the default handling, which cancels the dialog.
		return super.onKeyDown(keyCode, event);
	}
}
