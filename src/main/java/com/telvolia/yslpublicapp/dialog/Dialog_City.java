/*
 * Lets the user pick a province, city and area from three chained spinners filled from a remote
 * city service, and reports the chosen area's full name and ID to a listener on OK. onCreate
 * requests the province list. Each response in onParseResponse stores a list and posts a message
 * to messageHandler, which fills the matching spinner and reselects the current choice by ID. When
 * the constructor's city value is above 1, the dialog first asks the service for that city's
 * province, city and area, so the three levels load in order with those preset selections. Picking
 * a spinner item clears the lower levels and requests the next level's list.
 */
package com.telvolia.yslpublicapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.HttpThread;
import com.telvolia.yslpublicapp.http.IJson;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Dialog_City extends Dialog implements View.OnClickListener, IJson {

	/**
	 * Stays true until the area list has been shown once. While it is true and city is above 1,
	 * the selection listener ignores events, so the callbacks fired while the spinners are
	 * pre-filled do not wipe the preset city and area.
	 */
	private Boolean isinit = true;
	/**
	 * Created along with the dialog, so it runs on the looper of the thread that built the dialog.
	 * All adapter and selection changes caused by responses go through it; msg.what 0, 1 and 2
	 * refill the province, city and area spinner.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加载省
				try {
					provinceSpiner.setAdapter(getAdapter(provinceList));
					// Matches by ID because the parsed objects are separate instances from the
					// list entries; with no choice set, the first entry is selected.
					if (provinceOfficialCity == null) {
						provinceSpiner.setSelection(0);
					} else {
						for (int i = 0; i < provinceList.size(); i++) {
							if (provinceOfficialCity.getID() == provinceList.get(i).getID()) {
								provinceSpiner.setSelection(i);
								break;
							}
						}
					}
				} catch (Exception ex) {
				}
				break;
			case 1:// 加载市
				try {
					citySpiner.setAdapter(getAdapter(cityList));
					if (cityOfficialCity == null) {
						citySpiner.setSelection(0);
					} else {
						for (int i = 0; i < cityList.size(); i++) {
							if (cityOfficialCity.getID() == cityList.get(i).getID()) {
								citySpiner.setSelection(i);
								break;
							}
						}
					}
				} catch (Exception ex) {
				}
				break;
			case 2:// 加载区
				try {
					areaSpiner.setAdapter(getAdapter(areaList));
					if (areaOfficialCity != null) {
						for (int i = 0; i < areaList.size(); i++) {
							if (areaOfficialCity.getID() == areaList.get(i).getID()) {
								areaSpiner.setSelection(i);
								break;
							}
						}
					} else {
						areaSpiner.setSelection(0);
					}
					// The area level loads last, so the preset chain is complete here and user
					// selections are handled from now on.
					isinit = false;
				} catch (Exception ex) {
				}
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener itemselect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Skips events that have no row view, and skips every event while the preset chain for
			// a city above 1 is still loading.
			if (null == view || (isinit && city > 1)) {
				return;
			}
			try {
				// The row view's parent ID tells which of the three spinners changed; position
				// indexes the same list the adapter was built from.
				switch (((View) view.getParent()).getId()) {
				case R.id.provinceSpiner:
					// A new province makes the lower choices and lists stale, so they are cleared
					// before the city list for this province is requested; that response then
					// refills the city spinner.
					provinceOfficialCity = provinceList.get(position);
					cityOfficialCity = null;
					areaOfficialCity = null;
					if (null != cityList) {
						cityList.clear();
					}
					if (null != areaList) {
						areaList.clear();
					}
					sendRequest(Dialog_City.this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
					break;
				case R.id.citySpiner:
					cityOfficialCity = cityList.get(position);
					areaOfficialCity = null;
					if (null != areaList) {
						areaList.clear();
					}
					sendRequest(Dialog_City.this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
					break;
				case R.id.areaSpiner:
					areaOfficialCity = areaList.get(position);
					// Example: province "A", city "B" and area "C" give "A B C", which is the name
					// passed to the listener on OK.
					cityfullname=provinceOfficialCity.getName()+" "+cityOfficialCity.getName()+" "+areaOfficialCity.getName();
					break;
				}
			} catch (Exception ex) {
				Log.v("e", "e");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private Spinner provinceSpiner;
	private Spinner citySpiner;
	private Spinner areaSpiner;

	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;

	private OfficialCity provinceOfficialCity; // 接收从服务器返回的家庭省份城市的实体类
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;

	private OnMySetListener mListener;

	/**
	 * Sent as the OfficialCity parameter of the ancestor lookup. When above 1, that lookup runs
	 * after the province list arrives, and the selection listener stays muted until the area list
	 * is shown.
	 */
	private int city;

	private Context context;
	private String AuthKey;

	private final static int TYPE_GETSUPEROFFICIALCITYJSON = 1; // 根据级别，获得自己区域同级别的父级区域
	/**
	 * Request type codes passed through HttpThread and back into getRequestContent and
	 * onParseResponse. PRO fetches the top level, CITY fetches the children of the chosen province
	 * and AREA fetches the children of the chosen city.
	 */
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 2;
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 3;
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 4;
	private String cityfullname;

	public Dialog_City(Context context, OnMySetListener listener, String AuthKey, int city) {
		// AuthKey is sent with every request; context is later used to inflate the layout, build
		// adapters and show toasts.
		super(context);
		this.context = context;
		this.mListener = listener;
		this.AuthKey = AuthKey;
		this.city = city;
	}

	/**
	 * Leaves context, listener and AuthKey unset, while onCreate and the OK handler read them.
	 */
	public Dialog_City(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		View dialog_view = LayoutInflater.from(this.context).inflate(R.layout.dialog_city, null);
		setContentView(dialog_view);
		provinceSpiner = (Spinner) dialog_view.findViewById(R.id.provinceSpiner);
		citySpiner = (Spinner) dialog_view.findViewById(R.id.citySpiner);
		areaSpiner = (Spinner) dialog_view.findViewById(R.id.areaSpiner);

		this.findViewById(R.id.btn_cancle).setOnClickListener(this);
		this.findViewById(R.id.btn_OK).setOnClickListener(this);
		provinceSpiner.setOnItemSelectedListener(itemselect);
		citySpiner.setOnItemSelectedListener(itemselect);
		areaSpiner.setOnItemSelectedListener(itemselect);
		// Starts the chain; every later load is driven by responses in onParseResponse or by the
		// selection listener.
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall content = null;
		if (type==TYPE_GETSUPEROFFICIALCITYJSON){
			content = new RemoteProcessCall();
			content.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
			content.Method = "GetSuperOfficialCityJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("OfficialCity", city);
			content.Params = params;
		} else if (type==TYPE_GETSUBCITYSBYSUPERJSON_PRO){
			content = new RemoteProcessCall();
			content.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
			content.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// The province list is requested as the sub-cities of CityID 1.
			params.put("CityID", 1);
			content.Params = params;
		} else if (type==TYPE_GETSUBCITYSBYSUPERJSON_CITY){
			content = new RemoteProcessCall();
			content.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
			content.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("CityID", provinceOfficialCity.getID());
			content.Params = params;
		} else if (type==TYPE_GETSUBCITYSBYSUPERJSON_AREA){
			content = new RemoteProcessCall();
			content.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
			content.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("CityID", cityOfficialCity.getID());
			content.Params = params;
		};
		return content;
	}

	/**
	 * Each request gets its own HttpThread; where is always 0 in this class.
	 */
	private void sendRequest(IJson ijson, int type, int where) {
		HttpThread thread = new HttpThread();
		thread.sendHttpRequest(ijson, type, where);
	}

	@Override
	public void onParseResponse(int type, SoapObject response) {
		int errcode = 0;
		if (null == response) {
			errcode = -100;
		} else if (response.getProperty(0).toString().equals("null")
				|| response.getProperty(0).toString().equals("anyType{}")) {
			errcode = -100;
		}
		// This return must come before any property access below.
		if (null == response) {
			return;
		}
		SoapObject soap = response;

		String _json = String.valueOf(soap.getProperty(0));
		String jsonstr = "";
		if (TextUtils.isEmpty(_json)) {
			Toast.makeText(context, "非法，请重新登录", Toast.LENGTH_LONG).show();
		} else {
			// 进行解密
			AESProvider aes = new AESProvider();
			jsonstr = aes.decrypt(_json);

			if ("null".equalsIgnoreCase(jsonstr)) {
				Toast.makeText(context, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
			}
		}
		Gson gson = new Gson();
		// The default target is a list of OfficialCity, used by the three list responses.
		Type jsonType = new TypeToken<ArrayList<OfficialCity>>() {
		}.getType();
		Message msg;
		String _prov; // 为已加密的用户省份城市区域等信息数据
		String _city;
		String _area;
		String prov;
		String cityStr;
		String area;
		AESProvider aesProvider = new AESProvider();
		switch (errcode) {
		case 0:
			switch (type) {
			// 获得地区信息
			case TYPE_GETSUPEROFFICIALCITYJSON:
				int Res = 0;
				// The ancestor reply carries single objects, not lists, so the target type is
				// switched here.
				jsonType = new TypeToken<OfficialCity>() {
				}.getType();
				// The result tells how many levels came back: 1 gives only Prov, 2 adds City, and
				// 3 or 4 also add Area. Each level is decrypted on its own.
				Res = Integer.parseInt(soap.getProperty("GetSuperOfficialCityJsonResult").toString());

				switch (Res) {

				case 1:
					_prov = soap.getProperty("Prov").toString();
					prov = aesProvider.decrypt(_prov);
					provinceOfficialCity = gson.fromJson(prov, jsonType);
					break;
				case 2:
					_prov = soap.getProperty("Prov").toString();
					_city = soap.getProperty("City").toString();
					prov = aesProvider.decrypt(_prov);
					cityStr = aesProvider.decrypt(_city);
					provinceOfficialCity = gson.fromJson(prov, jsonType);
					cityOfficialCity = gson.fromJson(cityStr, jsonType);
					break;
				case 3:
				case 4:
					_prov = soap.getProperty("Prov").toString();
					_city = soap.getProperty("City").toString();
					_area = soap.getProperty("Area").toString();
					prov = aesProvider.decrypt(_prov);
					cityStr = aesProvider.decrypt(_city);
					area = aesProvider.decrypt(_area);
					provinceOfficialCity = gson.fromJson(prov, jsonType);
					cityOfficialCity = gson.fromJson(cityStr, jsonType);
					areaOfficialCity = gson.fromJson(area, jsonType);
					break;
				}

				// The province spinner is refreshed first so it can select provinceOfficialCity;
				// then the city list for that province is requested.
				msg = new Message();
				msg.what = 0;
				msg.obj = "";
				messageHandler.sendMessage(msg);
				if (null != provinceOfficialCity){
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				}
				break;
			// 获得当前区域的所有子区域
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO: // 省份获取省份成功
				provinceList = gson.fromJson(jsonstr, jsonType);
				// With a preset city, the province spinner is filled only after the ancestor
				// lookup, so its selection can be set in the same pass.
				if (city > 1) {
					sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
				} else {
					msg = new Message();
					msg.what = 0;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_CITY: // 根据省份获取城市成功
				cityList = gson.fromJson(jsonstr, jsonType);
				msg = new Message();
				msg.what = 1;
				msg.obj = "";
				messageHandler.sendMessage(msg);
				// Continues the preset chain only when a city is known. After a user pick,
				// cityOfficialCity is null, and the city spinner's own selection callback requests
				// the areas instead.
				if (null != cityOfficialCity) {
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_AREA: // 根据城市获取区域成功
				areaList = gson.fromJson(jsonstr, jsonType);
				msg = new Message();
				msg.what = 2;
				msg.obj = "";
				messageHandler.sendMessage(msg);
				break;
			}
			break;
		case -100:
			break;
		}
	}

	@Override
	public void onHttpError(String msg) {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SimpleAdapter getAdapter(List<OfficialCity> citylist) {
		List citydata = new ArrayList();
		for (OfficialCity city : citylist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", city.getName());
			citydata.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, citydata, R.layout.tvitem, new String[] { "Name" },
				new int[] { R.id.tv_itemname });
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			this.dismiss();
			break;
		case R.id.btn_OK:
			// OK does nothing until an area is chosen; the same area selection also sets
			// cityfullname.
			if (areaOfficialCity == null)
				break;
			mListener.onCitySet(cityfullname, areaOfficialCity.getID());
			this.dismiss();
			break;
		}
	}

	/**
	 * Receives the space-joined name and the area's ID when OK is pressed with an area chosen.
	 */
	public interface OnMySetListener {
		/**
		 * 当dialog的OK被点击的时候调用的方法
		 * 
		 * @param name
		 * @param id
		 */
		public void onCitySet(String name, int id);
	}

}
