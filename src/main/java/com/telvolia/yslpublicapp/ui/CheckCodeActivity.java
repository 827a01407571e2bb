/*
 * Checks an SMS code for a mobile number passed in the intent together with a verification ID. The
 * user can ask for the code again or submit it, and a successful check opens RegisterActivity with
 * the same number. Both actions go through the base class's sendRequest, which calls
 * getRequestContent to build the SOAP call and parseResponse to read its integer result.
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

public class CheckCodeActivity extends BaseActivity {
	/**
	 * Request codes that tell the two server calls apart across sendRequest, getRequestContent and
	 * parseResponse.
	 */
	private static final int TYPE_RESENDVERIFYCODE = 0;// 重发验证码
	private static final int TYPE_VERIFYCODE = 1;// 校验验证码
	private EditText checksumET;
	private Button reSendChecksumBtn, nextBtn;
	private Button navBack;
	private String phoneNum, checksum;
	private int VerifyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkcode);
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("mobile");
		// -1 is the default when the extra is absent, so it marks a missing ID, just as an empty
		// mobile marks a missing number.
		VerifyID = intent.getIntExtra("verifyID", -1);
		if (TextUtils.isEmpty(phoneNum) || VerifyID == -1)
			finish();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("验证校验码");
		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);
		checksumET = (EditText) findViewById(R.id.checksumET);
		reSendChecksumBtn = (Button) findViewById(R.id.reSendChecksumBtn);
		reSendChecksumBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reSendChecksumBtn:
			reSendCheckCode();
			break;
		case R.id.nextBtn:
			verifyCode();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证验证码
	 */
	private void verifyCode() {
		// Kept in a field because getRequestContent builds the request later and reads the code
		// from there.
		checksum = checksumET.getText().toString().trim();
		if (TextUtils.isEmpty(checksum)) {
			Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blank input returns above without a request or dialog.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_VERIFYCODE, 0);
	}

	/**
	 * 重新发送验证码
	 */
	private void reSendCheckCode() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_RESENDVERIFYCODE, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		RemoteProcessCall rpc = super.getRequestContent(requestType);
		if (rpc == null) {
			switch (requestType) {
			case TYPE_RESENDVERIFYCODE:
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
				rpc.Method = "ReSendVerifyCode";
				Map<String, Object> params = new HashMap<String, Object>();
				// Both calls use AnonymousAuthKey; resending sends only the verification ID, while
				// checking also sends the mobile number and typed code.
				params.put("AuthKey", AnonymousAuthKey);
				params.put("VerifyID", VerifyID);
				rpc.Params = params;
				break;
			case TYPE_VERIFYCODE:
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
				rpc.Method = "VerifyCode";
				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("AuthKey", AnonymousAuthKey);
				params2.put("Mobile", phoneNum);
				params2.put("VerifyID", VerifyID);
				params2.put("Code", checksum);
				rpc.Params = params2;
				break;
			default:
				break;
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int requestCode, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestCode, response))
			return true;
		SoapObject result = (SoapObject) response;
		int ret;
		switch (requestCode) {
		case TYPE_RESENDVERIFYCODE:
			// Integer.parseInt throws on a non-numeric first property; only 0 shows the sent
			// message.
			ret = Integer.parseInt(result.getProperty(0).toString());
			Log.d("trace", "ReSendVerifyCode:" + ret);
			if (ret == 0) {
				Toast.makeText(this, "已发送校验码，请查收短信!", Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_VERIFYCODE:
			ret = Integer.parseInt(result.getProperty(0).toString());
			Log.d("trace", "VerifyCode:" + ret);
			// 0 opens RegisterActivity with the number, -1115 shows a wrong-code toast, and any
			// other value shows nothing.
			if (ret == 0) {
				Intent thisIntent = new Intent(this, RegisterActivity.class);
				thisIntent.putExtra("mobile", phoneNum);
				startActivity(thisIntent);
			} else if (ret == -1115) {
				Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		return true;
	}

}
