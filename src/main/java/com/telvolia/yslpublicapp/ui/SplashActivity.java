/*
 * Shows the splash layout and waits for its start button; pressing it opens the login-type screen
 * and finishes this one, so Back from that screen does not come back here.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvolia.yslpublicapp.R;

/**
 * 引导页: shown by InitActivity on a first open or after an upgrade; it ends on the login-type screen,
 * which records the version and the first open.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		findViewById(R.id.bt_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginTypeActicity.class));
		finish();
	}
}
