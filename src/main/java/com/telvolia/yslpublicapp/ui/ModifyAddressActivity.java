/*
 * Edits one saved delivery address passed in as a serializable extra, and can also delete it or
 * make it the default. On creation it fills the form and asks the server for the province, city
 * and area above the address's region id, so it can show a readable region label. For each type
 * code, getRequestContent builds the SOAP call and parseResponse handles the reply. The region id
 * lives both in OfficalCity and in the passed-in DeliveryAddress. commitAddress copies the form
 * into modifyDeliveryAddress, which the update request then encrypts and sends.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Dialog;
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
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 修改地址
 *
 */
public class ModifyAddressActivity extends BaseActivity {
	/**
	 * Request type codes shared by getRequestContent and parseResponse. Each is handled here only
	 * when the base class returns null or false for it, so any base class meaning for the same
	 * number wins.
	 */
	private static final int TYPE_DELIVERYADDRUPDATE = 0;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_DELIVERYADDRESSDEL = 7;
	private static final int TYPE_DELIVERYADDRSETDEFAULT = 8;
	private EditText detailAddressET;
	private EditText phoneNumET;
	private EditText secondPhoneET;
	private EditText deliveryPersonET;
	private EditText emailAddressET;
	private EditText postCodeET;
	/**
	 * deliveryAddress is the address as passed in and is changed in place when a region is picked;
	 * modifyDeliveryAddress is rebuilt from the form on each valid submit.
	 */
	private DeliveryAddress deliveryAddress;
	private DeliveryAddress modifyDeliveryAddress;
	/**
	 * Region id of the address; 0 means no region is chosen and blocks submission in
	 * commitAddress.
	 */
	private int OfficalCity = 0;
	private OfficialCity provinceOfficialCity;// 省级行政区
	private OfficialCity cityOfficialCity;// 市级行政区
	private OfficialCity areaOfficialCity;// 地区级行政区
	private TextView tv_city;
	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;
	Dialog dialog;
	private boolean scrolling = false;
	private String[] provinceData;
	private String[] cityData;
	private String[] areaData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyaddress);
		// The extra must be present, because initView and fillData dereference deliveryAddress
		// with no null check.
		deliveryAddress = (DeliveryAddress) getIntent().getSerializableExtra("deliveraddress");
		initView();
		fillData();
	}

	private void initView() {
		TextView headView = (TextView) findViewById(R.id.txtTitle);
		headView.setText("地址修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		secondPhoneET = (EditText) findViewById(R.id.secondPhone);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		emailAddressET = (EditText) findViewById(R.id.emailAddress);
		postCodeET = (EditText) findViewById(R.id.postCode);

		findViewById(R.id.funBtn).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		Button btn_setdefault=(Button) findViewById(R.id.btn_setdefault);
		btn_setdefault.setOnClickListener(this);
		// An address that is already the default gets no set-default button.
		if(deliveryAddress.isIsDefault())btn_setdefault.setVisibility(View.GONE);
		tv_city=(TextView)findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
	}

	private void fillData() {
		detailAddressET.setText(deliveryAddress.getAddress());
		phoneNumET.setText(deliveryAddress.getMobile());
		secondPhoneET.setText(deliveryAddress.getTeleNumber());
		deliveryPersonET.setText(deliveryAddress.getLinkmanName());
		emailAddressET.setText(deliveryAddress.getEmail());
		postCodeET.setText(deliveryAddress.getPostCode());
		OfficalCity = deliveryAddress.getOfficialCity();
		// The progress dialog stays up until parseResponse removes it when the region reply
		// arrives; tv_city is filled only from that reply.
		showProgress(null, this.getString(R.string.loading_data), null, null, true);
		sendRequest(this,TYPE_GETSUPEROFFICIALCITYJSON, 0);// 获取收货人所在省级行政区详细信息
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_city:
				final Dialog_City dialog=new Dialog_City(ModifyAddressActivity.this, new Dialog_City.OnMySetListener() {
					
					@Override
					public void onCitySet(String cityfullname,int city) {
						// Only a positive id replaces the label and the stored region. It is
						// written to both OfficalCity and deliveryAddress so that the form and the
						// region lookup agree.
						if(city>0){
							tv_city.setText(cityfullname);
							OfficalCity = city;
							deliveryAddress.setOfficialCity(OfficalCity);
						}
					}
				}, AuthKey,OfficalCity);
				dialog.show();
				break;
            case R.id.btn_del:
                showProgress(null, this.getString(R.string.loading_data), null, null, true);
                sendRequest(this,TYPE_DELIVERYADDRESSDEL, 0);
                break;
            case R.id.btn_setdefault:
                showProgress(null, this.getString(R.string.loading_data), null, null, true);
                sendRequest(this,TYPE_DELIVERYADDRSETDEFAULT, 0);
                break;
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.funBtn:
				commitAddress();
				break;
			default:
				break;
		}
	}


	private void commitAddress() {
		String detailAddress = detailAddressET.getText().toString();
		String phoneNum = phoneNumET.getText().toString();
		String secondPhone = secondPhoneET.getText().toString();
		String deliveryPerson = deliveryPersonET.getText().toString();
		String emailAddress = emailAddressET.getText().toString();
		String postCode = postCodeET.getText().toString();
		// Checks run in this order and stop at the first failure with a toast. The second phone
		// and the post code are optional, and an email is checked only when one is typed.
		if (OfficalCity==0) {
			Toast.makeText(ModifyAddressActivity.this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detailAddress) || detailAddress.length() < 5) {
			Toast.makeText(ModifyAddressActivity.this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(ModifyAddressActivity.this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(deliveryPerson)) {
			Toast.makeText(ModifyAddressActivity.this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(emailAddress) && !Util.emailFormat(emailAddress)) {
			Toast.makeText(ModifyAddressActivity.this, "邮箱格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
		} else {
			// A fresh object keeps the original ID and default flag, so the server updates the
			// same record without changing which address is the default.
			modifyDeliveryAddress = new DeliveryAddress();
			modifyDeliveryAddress.setID(deliveryAddress.getID());
			modifyDeliveryAddress.setOfficialCity(OfficalCity);
			modifyDeliveryAddress.setAddress(detailAddress);
			modifyDeliveryAddress.setMobile(phoneNum);
			modifyDeliveryAddress.setTeleNumber(secondPhone);
			modifyDeliveryAddress.setLinkmanName(deliveryPerson);
			modifyDeliveryAddress.setEmail(emailAddress);
			modifyDeliveryAddress.setPostCode(postCode);
			modifyDeliveryAddress.setIsDefault(deliveryAddress.isIsDefault());

			showProgress(null, this.getString(R.string.commiting_data), null, null, true);
			// modifyDeliveryAddress must be assigned before this call, because the update request
			// built in getRequestContent serializes that field.
			sendRequest(this,TYPE_DELIVERYADDRUPDATE, 0);

		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance at every type; this class builds a request only
		// when the base returns null.
		RemoteProcessCall request =  super.getRequestContent(type);
		if (request == null) {
			Map<String, Object> Params = new HashMap<String, Object>();
			switch (type) {
				case TYPE_DELIVERYADDRUPDATE:
					request = new RemoteProcessCall();
					request.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
					request.Method = "DeliveryAddressUpdateJson";
					Params.put("AuthKey", AuthKey);
					Gson gson = new Gson();
					AESProvider aes = new AESProvider();
					// The address is turned into JSON with Gson and then AES-encrypted by
					// AESProvider before being sent as the Addr parameter.
					String deliveryStr = aes.encrypt(gson.toJson(modifyDeliveryAddress));
					Params.put("Addr", deliveryStr);
					request.Params = Params;
					break;
				case TYPE_GETSUPEROFFICIALCITYJSON:
					request = new RemoteProcessCall();
					request.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
					request.Method = "GetSuperOfficialCityJson";
					Params.put("AuthKey", AuthKey);
					// Uses deliveryAddress rather than OfficalCity; both hold the same id, because
					// the region dialog updates both.
					Params.put("OfficialCity", deliveryAddress.getOfficialCity());
					request.Params = Params;
					break;
				case TYPE_DELIVERYADDRESSDEL:
                    String addrID1 = deliveryAddress.getID();
                    request = new RemoteProcessCall();
                    request.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    request.Method = "DeliveryAddressDel";
                    Params.put("AuthKey", AuthKey);
                    Params.put("AddrID", addrID1);
                    request.Params = Params;
                    break;
                case TYPE_DELIVERYADDRSETDEFAULT:
                    String addrID2 = deliveryAddress.getID();
                    request = new RemoteProcessCall();
                    request.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    request.Method = "DeliveryAddressSetDefault";
                    Params.put("AuthKey", AuthKey);
                    Params.put("AddrID", addrID2);
                    request.Params = Params;
                    break;
				default:
					break;
			}
		}
		return request;

	}

	@Override
	public boolean parseResponse( int type, Object response) {
		// Dismissed before anything else, so every reply closes the spinner, including replies the
		// base class handles.
		removeDialog(DIALOG_PROGRESS);
		if(!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
				case TYPE_DELIVERYADDRUPDATE:
					// The first property is the result code; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					int resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
					// 0 shows success and closes the screen, while -1240 and -1241 only show a
					// message. Any other code leaves the form open with no feedback.
					switch (resultCode) {
						case 0:
							Toast.makeText(ModifyAddressActivity.this, "地址修改成功!", Toast.LENGTH_SHORT).show();
							finish();
							break;
						case -1240:
							Toast.makeText(ModifyAddressActivity.this, "地址修改失败!", Toast.LENGTH_SHORT).show();
							break;
						case -1241:
							Toast.makeText(ModifyAddressActivity.this, "不可重复新增相同的地址!", Toast.LENGTH_SHORT).show();
							break;

					}
					break;
				case TYPE_GETSUPEROFFICIALCITYJSON:
					// The code gives how many levels came back: 1 is the province only, 2 adds the
					// city, and 3 or 4 add the area. A value of 0 or below leaves the label
					// unchanged.
					resultCode = Integer.parseInt(soapObject.getProperty("GetSuperOfficialCityJsonResult").toString());
					if (resultCode > 0) {
						Gson gson = new Gson();
						// Each level arrives as an AES-encrypted JSON string, which is decrypted
						// and then parsed by Gson into an OfficialCity.
						Type officialCityType = new TypeToken<OfficialCity>(){}.getType();
						switch (resultCode) {
							case 1:
								String provStr = soapObject.getProperty("Prov").toString();
								provinceOfficialCity = gson.fromJson(new AESProvider().decrypt(provStr), officialCityType);
								tv_city.setText(provinceOfficialCity.getName());
								break;
							case 2:
								provStr = soapObject.getProperty("Prov").toString();
								String cityStr = soapObject.getProperty("City").toString();
								provinceOfficialCity = gson.fromJson(new AESProvider().decrypt(provStr), officialCityType);
								cityOfficialCity = gson.fromJson(new AESProvider().decrypt(cityStr), officialCityType);
                        // Names are joined with no separator; for example, province "A" and city
                        // "B" give the label "AB".
                        tv_city.setText(provinceOfficialCity.getName() + cityOfficialCity.getName());
								break;
						case 3:
						case 4:
							provStr = soapObject.getProperty("Prov").toString();
							cityStr = soapObject.getProperty("City").toString();
							String areaStr = soapObject.getProperty("Area").toString();
							provinceOfficialCity = gson.fromJson(new AESProvider().decrypt(provStr), officialCityType);
							cityOfficialCity = gson.fromJson(new AESProvider().decrypt(cityStr), officialCityType);
							areaOfficialCity = gson.fromJson(new AESProvider().decrypt(areaStr), officialCityType);
							tv_city.setText(provinceOfficialCity.getName() + cityOfficialCity.getName() + areaOfficialCity.getName());
								break;
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						removeDialog(DIALOG_PROGRESS);
					}
					break;
                case TYPE_DELIVERYADDRESSDEL:
                    // On 0 the address list activity is opened and -1246 reports failure; any
                    // other code shows nothing.
                    resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
                    switch (resultCode) {
                        case 0:
                            showShortToast("删除成功!");
                            openActivity(DeliveryAddressActivity.class);
                            break;
                        case -1246:
                            showShortToast("删除失败!");
                            break;
                    }
                    break;
                case TYPE_DELIVERYADDRSETDEFAULT:
                    // Same pattern as delete, with -1245 as the failure code.
                    resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
                    switch (resultCode) {
                        case 0:
                            showShortToast("设置成功!");
                            openActivity(DeliveryAddressActivity.class);
                            break;
                        case -1245:
                            showShortToast("设置失败!");
                            break;
                    }
                    break;
				default:
					break;
			}
		}
		// Always returns true, whatever the type or result code.
		return true;

	}

}
