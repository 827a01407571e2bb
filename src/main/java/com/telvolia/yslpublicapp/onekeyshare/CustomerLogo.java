/*
 * Plain holder that pairs a bitmap and a label with a click listener.
 */
package com.telvolia.yslpublicapp.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

	public Bitmap logo;

	public String label;

	public View.OnClickListener listener;

}
