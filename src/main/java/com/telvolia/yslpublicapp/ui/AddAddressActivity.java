/*
 * Form screen that collects a delivery address, including a city picked from a dialog, and submits
 * it to the member service. On submit, the form is validated, a DeliveryAddress is built and kept
 * in a field, and sendRequest is started. The base class then calls getRequestContent, which
 * serializes and encrypts that field, and later calls parseResponse, which maps the numeric result
 * code to a toast.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AddAddressActivity extends BaseActivity{
	private EditText detailAddressET;
	private EditText phoneNumET;
	private EditText secondPhoneET;
	private EditText deliveryPersonET;
	private EditText emailAddressET;
	private EditText postCodeET;
	/**
	 * Request type that sendRequest passes back into getRequestContent and parseResponse.
	 */
	private static final int TYPE_DELIVERYADDRADD = 0;
	
	private DeliveryAddress deliveryAddress;
	/**
	 * 0 means no city chosen yet; commitAddress2 refuses to submit while it is 0.
	 */
	private int OfficalCity= 0;
	private TextView tv_city;
	AESProvider aes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);		
		// Must exist before any request is built, because deliveryAddressAddCall2 uses it to
		// encrypt the payload.
		aes = new AESProvider();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText(" 添加收货地址");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		secondPhoneET = (EditText) findViewById(R.id.secondPhone);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		emailAddressET = (EditText) findViewById(R.id.emailAddress);
		postCodeET = (EditText) findViewById(R.id.postCode);
		findViewById(R.id.funBtn).setOnClickListener(this);
		
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first, then this switch handles the screen's own ids.
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_city:
			//弹出选择城市框	
			Dialog_City dialog = new Dialog_City(this, new Dialog_City.OnMySetListener() {
				
				@Override
				public void onCitySet(String cityfullname, int city) {
					// Only a positive city id replaces the current choice; 0 or a negative id
					// leaves both the label and OfficalCity unchanged. The dialog is opened with
					// the current OfficalCity.
					if (city>0) {
						tv_city.setText(cityfullname);
						OfficalCity = city;
					}
				}
			},AuthKey,OfficalCity);
			dialog.show();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			commitAddress2();
			break;
		}
	}
	
	/** 提交收货地址，包含所在城市区域 **/
	private void commitAddress2() {
		String detailAddress = detailAddressET.getText().toString();
		String phoneNum = phoneNumET.getText().toString();
		String secondPhone = secondPhoneET.getText().toString();
		String deliveryPerson = deliveryPersonET.getText().toString();
		String emailAddress = emailAddressET.getText().toString();
		String postCode = postCodeET.getText().toString();
		// Checks run in order and only the first failure is shown. For example, a detail address
		// "abcd" has length 4 and is rejected even if other fields are empty.
		if (OfficalCity==0) {
			Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(detailAddress)||detailAddress.length()<5) {
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(deliveryPerson)) {
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		}
		else if (!TextUtils.isEmpty(emailAddress)&&!Util.emailFormat(emailAddress)) {
			Toast.makeText(this, "邮箱格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
		}
		else {
			// Kept in a field rather than passed along, because the request body is built later in
			// deliveryAddressAddCall2 from this object.
			deliveryAddress = new DeliveryAddress();
			deliveryAddress.setOfficialCity(OfficalCity);
			deliveryAddress.setAddress(detailAddress);
			deliveryAddress.setMobile(phoneNum);
			deliveryAddress.setTeleNumber(secondPhone);
			deliveryAddress.setLinkmanName(deliveryPerson);
			deliveryAddress.setEmail(emailAddress);
			deliveryAddress.setPostCode(postCode);
			deliveryAddress.setIsDefault(false);
			
			showProgress(null, getString(R.string.commiting_data), null, null, true);
			sendRequest(this, TYPE_DELIVERYADDRADD, 0);
		}
		
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the call; this class builds one only when
		// the base returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if(remoteProcessCall == null) {
			switch (type) {
			case TYPE_DELIVERYADDRADD:
				remoteProcessCall = deliveryAddressAddCall2();
			break;
			}
		}
		return remoteProcessCall;
	}

	private RemoteProcessCall deliveryAddressAddCall2(){
		RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
		remoteProcessCall.Method = "DeliveryAddressAddJson";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		Gson gson = new Gson();
		// The whole address is serialized to JSON with Gson, then encrypted, and the resulting
		// string is sent as the single Addr parameter.
		String deliveryStr = aes.encrypt(gson.toJson(deliveryAddress));
		Log.d("devlog", "DeliveryAddressAddJson:"+deliveryStr);
		Params.put("Addr", deliveryStr);
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if(!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_DELIVERYADDRADD:
				// The first property must be a numeric string; anything else makes
				// Integer.parseInt throw.
				int typemsg = Integer.parseInt(soapObject.getPropertyAsString(0));
				// Success shows a toast and closes the screen, -1241 and -1240 each show their own
				// toast, and any other code is silently ignored.
				switch (typemsg) {
				case RESPONSE_OK:
					Toast.makeText(this, "地址增加成功!", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case -1241:
					Toast.makeText(this, "不可重复新增相同的地址!", Toast.LENGTH_SHORT).show();
					break;
				case -1240:
					Toast.makeText(this, "地址增加失败!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			}
		}
		return true;
	}
}
