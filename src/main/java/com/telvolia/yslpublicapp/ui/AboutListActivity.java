/*
 * Screen that shows the installed version name and routes taps to going back, opening the about
 * page, or asking the server for the latest version. Update checks go through the base class's
 * sendRequest, and the answer comes back to parseResponse.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class AboutListActivity extends BaseActivity
{
	private TextView txt_about;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutuslist);
		((TextView) findViewById(R.id.txtTitle)).setText("关于我们");
		Button backBtn = (Button) findViewById(R.id.navBack);
		backBtn.setOnClickListener(this);
		
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		txt_about = (TextView)findViewById(R.id.tv_title);
		
		findViewById(R.id.checkUpdateBtn).setOnClickListener(this);
		
		PackageInfo packageInfo;
		try {
			// Flags 0 asks only for basic package data, and versionName is all this screen needs;
			// if the lookup fails, the trace is printed and the title keeps its layout text.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			txt_about.setText("V"+packageInfo.versionName+"(体验版)");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.aboutBtn:
				openActivity(aboutactivity.class);
				break;
			case R.id.checkUpdateBtn:
				// With an empty AuthKey the tap does nothing at all, so no progress dialog or
				// request is started.
				if (!TextUtils.isEmpty(AuthKey))
				{
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_GETRMAPKVERSION, 0);
				}
				break;
			default:
				break;
		}
	}
	@Override
	public boolean parseResponse(int type, Object response)
	{
		// The progress dialog is removed first, so it closes whatever path the response takes.
		removeDialog(DIALOG_PROGRESS);
		// The toast shows only when the base class reports it did not consume the response; the
		// result is always true either way.
		if (!super.parseResponse(type, response))
		{
			switch (type)
			{
				case TYPE_GETRMAPKVERSION:
					showLongToast("未发现新版本");
					break;
				default:
					break;
			}
		}
		return true;
	}
}
