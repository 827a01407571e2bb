/*
 * Lets the member redeem a product points code, typed or scanned, against the remote member
 * service. recharge checks the input, shows progress and calls sendRequest. The base class then
 * calls back into getRequestContent to build the AddProductPoints SOAP call, and into
 * parseResponse to turn the reply into a message. Scanning starts CaptureActivity for a result and
 * copies the returned code into the edit box. Back either returns to the main screen or pops
 * normally, depending on how this screen was opened.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.qcode.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralRechargeActivity extends BaseActivity {
	/**
	 * The request type and the scan request code share the value 0 but live in separate channels,
	 * so they never collide.
	 */
	private static final int TYPE_ADDPRODUCTPOINTS = 0x00;
	private static final int TYPE_REQUEST_CODE = 0x00;
	private String AuthKey;
	private EditText productCode;
	private SharePreferenceUtil util;
	private String product;
	/**
	 * Read from the "isMain" intent extra; onBackPressed uses it to choose where back goes.
	 */
	private boolean isMain = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralrecharge);
		isMain = getIntent().getBooleanExtra("isMain", false);

		((TextView) findViewById(R.id.txtTitle)).setText("积分充值");
		findViewById(R.id.navBack).setOnClickListener(this);
		productCode = (EditText) findViewById(R.id.productCode);
		findViewById(R.id.scanProductCode).setOnClickListener(this);
		findViewById(R.id.rechargeBtn).setOnClickListener(this);
		findViewById(R.id.rightFunLL).setVisibility(View.INVISIBLE);
		util = new SharePreferenceUtil(this, "MCSPreferences");
		// AuthKey is read once at creation from the "MCSPreferences" store.
		AuthKey = util.getStringValue("AuthKey");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.scanProductCode:
			Intent iscan = new Intent(this, CaptureActivity.class);
			startActivityForResult(iscan, TYPE_REQUEST_CODE);
			break;
		case R.id.rechargeBtn:
			recharge();
			break;
		case R.id.navBack:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void recharge() {
		// product is kept in a field because getRequestContent reads it later, so it must be set
		// before sendRequest.
		product = productCode.getText().toString().trim();
		if (TextUtils.isEmpty(product)) {
			Toast.makeText(this, "请先输入积分码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_ADDPRODUCTPOINTS, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int dataType) {
		// The base class gets the first chance to build the call; only when it returns null is one
		// built here, and unknown types still return null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(dataType);
		if (remoteProcessCall == null) {
			switch (dataType) {
			case TYPE_ADDPRODUCTPOINTS:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "AddProductPoints";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ProductCode", product);
				remoteProcessCall.Params = Params;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int dataType, Object response) {
		// The dialog is removed before any parsing, so it goes away even when the base class
		// handles the response.
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(dataType, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (dataType) {
			case TYPE_ADDPRODUCTPOINTS:
				// Property 0 is parsed as an integer result code, and Integer.parseInt throws
				// NumberFormatException if it is not numeric; a value above zero means success.
				int resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
				if (resultCode > 0) {
					// The added points come from "AddPoints", formatted by the inherited
					// formatter, and property 0 is shown as the balance.
					Toast.makeText(IntefralRechargeActivity.this,
							"积分充值成功，增加积分"
									+ formatter.format(Float.valueOf((soapObject.getPropertyAsString("AddPoints"))))
									+ "分,余额:" + soapObject.getPropertyAsString(0) + "分", Toast.LENGTH_LONG).show();

				} else {
					// Each known negative code shows its own fixed message; any other non-positive
					// code gets the generic failure toast.
					switch (resultCode) {
					case -1224:
						Toast.makeText(IntefralRechargeActivity.this, "增加积分出错！", Toast.LENGTH_LONG).show();
						break;
					case -1223:
						Toast.makeText(IntefralRechargeActivity.this, "该产品无积分！", Toast.LENGTH_LONG).show();
						break;

					case -1222:
						Toast.makeText(IntefralRechargeActivity.this, "产品积分码验证失败！", Toast.LENGTH_LONG).show();
						break;
					case -1221:
						Toast.makeText(IntefralRechargeActivity.this, "无适用的积分规则！", Toast.LENGTH_LONG).show();
						break;
					default:
						showToast("积分失败");
						break;
					}
				}
				break;

			default:
				break;
			}
		}
		// Always reports the response as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (requestCode == TYPE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Data is read only on RESULT_OK, with the scanned code taken from the "ponitcode"
				// extra.
				String code = data.getExtras().getString("ponitcode");
				Log.d("cody", "scan code:" + code);
				productCode.setText(code);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainInfoActivity, and
		// "isFirst" is set to true before this screen finishes.
		if (isMain) {
			Intent i = new Intent(this, MainInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isFirst", true);
			startActivity(i);
			System.gc();
			finish();
		} else
			super.onBackPressed();
	}

}
