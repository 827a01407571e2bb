/*
 * Asks for a phone number and requests an SMS verification code for it. On success it opens
 * ResetPWActivity with the number and the returned VerifyID as extras "mobile" and "verifyID". A
 * click on the code button validates the field, stores phoneNum and sends the request.
 * getRequestContent builds SendVerifyCode from phoneNum, so phoneNum must be set before sending.
 * parseResponse then reads the numeric status.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ResetPWGetCheckCodeActivity extends BaseActivity {

	/**
	 * 填写手机号发送验证码
	 */
	private final static int TYPE_SENDVERIFYCODE = 0;
	
	private Button navBack;
	private Button getChecksumBtn;
	private EditText phoneNumET;
	
	private String phoneNum;
	private int VerifyID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.resetpwgetcheckcode);

		initView();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.txtTitle)).setText("获取校验码");
		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.getChecksumBtn:
			getChecksum();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	//获取校验码
	private void getChecksum() {
		// Stored in a field because getRequestContent reads it later. Only emptiness is checked
		// here; the number's format is left to the server.
		phoneNum = phoneNumET.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		} else {
			showProgress(null, getString(R.string.loading_data), null, null,true);
			sendRequest(this, TYPE_SENDVERIFYCODE, 0);		
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// A call the base class supplies wins over the case below.
		RemoteProcessCall ret = super.getRequestContent(requestType);
		if (ret != null)
			return ret;
		switch (requestType) {
		case TYPE_SENDVERIFYCODE:
			ret = new RemoteProcessCall();
			ret.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
			ret.Method = "SendVerifyCode";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", this.AnonymousAuthKey);
			params.put("Classify", "3");
			params.put("Mobile", this.phoneNum);
			ret.Params = params;
			break;
			
		default:
			break;
		}

		return ret;

	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The dialog is dismissed before any other handling so it never stays on screen.
		this.removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestType, response))
			return true;
		SoapObject result = (SoapObject) response;

		switch (requestType) {
		case TYPE_SENDVERIFYCODE:{
			// A positive value is the session id. Zero or a negative value shows nothing and stays
			// on this screen.
			VerifyID = Integer.parseInt(result.getPropertyAsString(0));
			Log.d("dana", "SendVerifyCode:" + VerifyID);
			if (VerifyID > 0) {//当返回码大于0为会话ID						
				Toast.makeText(this, "已发送校验码，请查收短信!", Toast.LENGTH_SHORT).show();	
				
				// This screen is not finished, so going back from the reset screen returns here.
				Intent thisIntent=new Intent(this, ResetPWActivity.class);
				thisIntent.putExtra("mobile", phoneNum);
				thisIntent.putExtra("verifyID", VerifyID);
		        startActivity(thisIntent);
			} 
			
			break;
		}
		default:
			break;
		}

		return true;
	}

}
