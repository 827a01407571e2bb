/*
 * Bare activity that only runs the platform onCreate and sets no content view.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Activity;
import android.os.Bundle;

public class maininfoinitActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
