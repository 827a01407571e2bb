/*
 * Lets the user edit the delivery details of an exchange order passed in through the launching
 * Intent, then submits them to a SOAP service. On creation it fills the form from the order and
 * requests the order's city hierarchy. That reply carries one encrypted JSON entry per level; each
 * is decrypted and parsed so the label can show the full place name. Picking a city in Dialog_City
 * updates both officailCity and the order. The submit button validates the fields and sends the
 * update, and the reply's result code decides whether the screen closes. Requests are built in
 * getRequestContent and replies handled in parseResponse, both keyed by the same action constants.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.ExchangeOrder;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderModifyAddressActivity extends BaseActivity
{
	/**
	 * Action codes passed to sendRequest and matched again in getRequestContent and parseResponse
	 * to tell the two calls apart.
	 */
	private final static int TYPE_DELIVERYADDRUPDATE = 0;
	private final static int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	/**
	 * Comes from the "order" Intent extra and is used without null checks in fillData and
	 * getRequestContent, so the extra must be present.
	 */
	private ExchangeOrder mExchangeOrder;
	/**
	 * These four values are captured by commitAddress just before sending, so getRequestContent
	 * sends exactly what passed validation.
	 */
	private String detailAddress;
	private String phoneNum;
	private String deliveryPerson;
	private String remark;
	private TextView registerMobileTV;
	private EditText checkCodeET;
	private EditText phoneNumET;
	private EditText detailAddressET;
	private EditText deliveryPersonET;
	private EditText remarkET;
	private Button getChecksumBtn;
	private String checkCode;
	private String customerPhone;
	private int VerifyID;
	private boolean canGetCheckCode = true;
	private TextView tv_city;// 收货城市选择框
	private OfficialCity provinceOfficialCity;// 省
	private OfficialCity cityOfficialCity;// 城市
	private OfficialCity areaOfficialCity;// 地区
	/**
	 * Selected city id, where 0 means nothing is chosen and submission is refused. It starts as
	 * the order's city and is replaced by a positive pick from the dialog.
	 */
	int officailCity = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyorderaddress);
		Intent thisIntent = this.getIntent();
		mExchangeOrder = (ExchangeOrder) thisIntent.getSerializableExtra("order");
		customerPhone = thisIntent.getStringExtra("customerPhone");
		initView();
		// fillData writes into the views found by initView, so it must run second.
		fillData();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.txtTitle)).setText("信息修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		registerMobileTV = (TextView) findViewById(R.id.registerMobile);
		registerMobileTV.setText(customerPhone);
		checkCodeET = (EditText) findViewById(R.id.checkCodeET);
		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		remarkET = (EditText) findViewById(R.id.remark);
		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);
		findViewById(R.id.funBtn).setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
	}

	private void fillData()
	{
		detailAddressET.setText(mExchangeOrder.getAddress());
		phoneNumET.setText(mExchangeOrder.getMobile());
		deliveryPersonET.setText(mExchangeOrder.getConsignee());
		remarkET.setText(mExchangeOrder.getAcceptRemark());
		officailCity = mExchangeOrder.getOfficialCity();
		// The progress dialog stays up until parseResponse handles the city reply, on every branch
		// of that reply.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.tv_city:
			Dialog_City dialog = new Dialog_City(this, new Dialog_City.OnMySetListener()
			{
				@Override
				public void onCitySet(String cityfullname, int city)
				{
					// Only a positive id counts as a pick; otherwise the label and the current
					// city are left as they were.
					if (city > 0)
					{
						tv_city.setText(cityfullname);
						officailCity = city;
						mExchangeOrder.setOfficialCity(officailCity);
					}

				}
			}, AuthKey, officailCity);
			dialog.show();
			break;
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.funBtn:
			commitAddress();
			break;
		}
	}

	private void commitAddress()
	{
		detailAddress = detailAddressET.getText().toString();
		phoneNum = phoneNumET.getText().toString();
		deliveryPerson = deliveryPersonET.getText().toString();
		remark = remarkET.getText().toString();
		// Checks run in order and stop at the first failure, which shows a toast and sends
		// nothing. The address needs at least 5 characters, so "Road" (4) is rejected and "A1 St"
		// (5) passes.
		if (officailCity == 0)
		{
			Toast.makeText(this, "请选择收货城市!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detailAddress) || detailAddress.length() < 5)
		{
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum))
		{
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(deliveryPerson))
		{
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		} else
		{// 符合提交条件
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_DELIVERYADDRUPDATE, 0);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int action)
	{
		// The base class gets the first chance to build the call; this class builds one only when
		// that returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(action);
		if (remoteProcessCall == null)
		{
			if (action == TYPE_DELIVERYADDRUPDATE)
			{
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "ChangeExchangeOrderAddress";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("OrderID", mExchangeOrder.getOrderID());
				// The update sends the currently selected id, while the city lookup below sends
				// the order's stored id. After a dialog pick, those two are the same value.
				Params.put("OfficialCity", officailCity);
				Params.put("Consignee", deliveryPerson);
				Params.put("Address", detailAddress);
				Params.put("Mobile", phoneNum);
				Params.put("AcceptRemark", remark);
				remoteProcessCall.Params = Params;
			} else if (action == TYPE_GETSUPEROFFICIALCITYJSON)
			{
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSuperOfficialCityJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("OfficialCity", mExchangeOrder.getOfficialCity());
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int action, Object Response)
	{
		// If the base class consumed the reply, the only thing left to do is dismiss the progress
		// dialog.
		if (super.parseResponse(action, Response))
		{
			removeDialog(DIALOG_PROGRESS);
		} else
		{
			SoapObject so = (SoapObject) Response;
			if (action == TYPE_DELIVERYADDRUPDATE)
			{
				removeDialog(DIALOG_PROGRESS);
				// 0 shows success and closes the screen; -1581 and -1582 show specific errors. Any
				// other code shows nothing and leaves the form open for another try.
				int resultCode = Integer.parseInt(so.getProperty("ChangeExchangeOrderAddressResult").toString());
				switch (resultCode)
				{
				case 0:
					Toast.makeText(this, "地址修改成功!", Toast.LENGTH_SHORT).show();
					this.finish();
					break;
				case -1581:
					Toast.makeText(this, "订单ID号无效!", Toast.LENGTH_SHORT).show();
					break;
				case -1582:
					Toast.makeText(this, "订单状态已不允许修改地址!", Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (action == TYPE_GETSUPEROFFICIALCITYJSON)
			{
				int resultCode = Integer.parseInt(so.getProperty("GetSuperOfficialCityJsonResult").toString());
				// A non-positive code leaves the city label unchanged, showing only what the
				// previous steps set.
				if (resultCode <= 0)
				{
					removeDialog(DIALOG_PROGRESS);
				} else
				{
						Gson gson = new Gson();
						Type officialCityType;
							officialCityType = new TypeToken<OfficialCity>()
							{
							}.getType();

						// The code gives the number of levels returned: 1 means province only, 2
						// adds the city, and 3 or 4 add the area. For example, code 2 sets the
						// label to the province name followed directly by the city name, with no
						// separator. Any other positive code leaves the label unchanged.
						switch (resultCode)
						{
						case 1:
							String provStr = so.getProperty("Prov").toString();
							// Each level arrives as an AES-encrypted string that AESProvider
							// decrypts into JSON, which Gson then maps to an OfficialCity.
							String decryptprovStr = new AESProvider().decrypt(provStr);
							provinceOfficialCity = gson.fromJson(decryptprovStr, officialCityType);
							tv_city.setText(provinceOfficialCity.getName());
							break;
						case 2:
							String provStr2 = so.getProperty("Prov").toString();
							String cityStr = so.getProperty("City").toString();
							String decryptprovStr2 = new AESProvider().decrypt(provStr2);
							String decryptcityStr = new AESProvider().decrypt(cityStr);
							provinceOfficialCity = gson.fromJson(decryptprovStr2, officialCityType);
							cityOfficialCity = gson.fromJson(decryptcityStr, officialCityType);
							tv_city.setText(provinceOfficialCity.getName() + cityOfficialCity.getName());
							break;
						case 3:
						case 4:
							String provStr3 = so.getProperty("Prov").toString();
							String cityStr2 = so.getProperty("City").toString();
							String areaStr = so.getProperty("Area").toString();
							String decryptprovStr3 = new AESProvider().decrypt(provStr3);
							String decryptcityStr2 = new AESProvider().decrypt(cityStr2);
							String decryptareaStr = new AESProvider().decrypt(areaStr);
							provinceOfficialCity = gson.fromJson(decryptprovStr3, officialCityType);
							cityOfficialCity = gson.fromJson(decryptcityStr2, officialCityType);
							areaOfficialCity = gson.fromJson(decryptareaStr, officialCityType);
							tv_city.setText(provinceOfficialCity.getName() + cityOfficialCity.getName() + areaOfficialCity.getName());
							break;
						}
						removeDialog(DIALOG_PROGRESS);
				}
			}
		}
		// The reply is always reported as handled, whichever branch ran.
		return true;
	}

}
