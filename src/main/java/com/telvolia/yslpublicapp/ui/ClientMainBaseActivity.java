/*
 * Shows a list of nearby stores (ClientInfo) for the user's position and official city, either
 * from values cached in util or fetched from the web services. Startup follows one of three paths:
 * reuse the cached store list; request stores straight away when a city and a location are both
 * known; or get a GPS fix, resolve the official city from it, then request stores. Responses are
 * AES-decrypted JSON parsed with Gson, and the results are written back to util under "ClientList"
 * and "OfficialCity". The incoming intent's extras decide what a tap does: return the store to the
 * caller (ISCheck), open store info for promoters (IsPramotor), or open the product list.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.component.MyLocationManager;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.eshop.EShopProductListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 客户主窗体
 */

public class ClientMainBaseActivity extends BaseActivity implements  AdapterView.OnItemClickListener {
	/**
	 * Request type ids shared by getRequestContent and parseResponse; each must stay distinct (1,
	 * 0, -2000) so each response is routed to the right parser.
	 */
	private final int TYPE_GETRETAILERLISTBYOFFICIALCITYJSON = 1;
	private static final int TYPE_GETCLIENTLIST = 0;
	private static final int TYPE_GETCURRENTOFFICIALCITYJSONBYGPS = -2000;
	private LinearLayout rightFunLL;
	private Button funBtn;
	private MyLocationManager mLocation;
	private ArrayList<ClientInfo> listClient;
	private OfficialCity city;
	private Button bt_altreraddress;
	private TextView tv_city;
	private Dialog dialog;
	private AMapLocation clocation;
	/**
	 * ID of the city whose stores are listed. It is set from the cached city, the GPS-resolved
	 * city or the city dialog, and only the list-by-city request sends it.
	 */
	private int OfficalCity = 0;
	/**
	 * Read from the intent in initView. When true, funBtn opens the distance picker and the
	 * change-address button is hidden; otherwise funBtn opens the map of all stores.
	 */
	private Boolean IsPramotor=false;
    /**
     * Search radius in metres, sent as "Distance" with the nearby-store request. The default 10000
     * matches the first picker option, labelled 10KM.
     */
    private int distance=10000;//默认的范围距离

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientlist);
		initView();
		// Cached values from an earlier visit; the casts assume the same keys were written with
		// these types in parseResponse.
		listClient = (ArrayList<ClientInfo>) util.GetObjectValue("ClientList");
		city = (OfficialCity) util.GetObjectValue("OfficialCity");
		clocation = MCApplication.getInstance().location;
		if (city != null) {
			OfficalCity = city.getID();
			// Restores the label that setAddress saved under "AMapLocation", rather than
			// rebuilding it from the location.
			tv_city.setText(util.getStringValue("AMapLocation"));

		}
		if (listClient != null && listClient.size() > 0) {
			setAdapter();
		}  else if (city!=null&&clocation!=null) {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETCLIENTLIST, 0);
			}else {
			// Reached when the list is empty and either the city or the location is missing.
			getcity();
		}

	}
	private void initView() {
		lv_Client = (ListView) findViewById(R.id.lv_Client);
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		// Default title, used when the starting intent has no "Title" extra.
		String title="附近的门店";
		if(this.getIntent().getStringExtra("Title")!=null){
			title=this.getIntent().getStringExtra("Title");
		}
		// Absent extra means normal customer mode.
		IsPramotor=this.getIntent().getBooleanExtra("IsPramotor", false);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setVisibility(View.INVISIBLE);
		bt_altreraddress = (Button) findViewById(R.id.bt_alteraddress);
		bt_altreraddress.setOnClickListener(this);
		lv_Client.setOnItemClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		if(IsPramotor){
			funBtn.setBackgroundResource(R.drawable.orderlist_icon);
			bt_altreraddress.setVisibility(View.GONE);
		}else{
			funBtn.setBackgroundResource(R.drawable.shadowbt_bg);
			funBtn.setText("地图");
		}
		
		findViewById(R.id.navBack).setOnClickListener(this);
	}
	/**
	 * Builds the label as province+city+district plus a suffix. If there is no province, it falls
	 * back to the location extras' "desc" text. The result is saved so onCreate can show it next
	 * time.
	 */
	private void setAddress(){
		 if (clocation != null) {
			if (clocation.getProvince()!=null) {
				tv_city.setText(clocation.getProvince()+clocation.getCity()+clocation.getDistrict()+"附近门店");
			}else {
				tv_city.setText(clocation.getExtras().getString("desc"));
			}
			util.setObjectValue("AMapLocation", tv_city.getText().toString());
		}

	}
	/**
	 * Without a fix, starts MyLocationManager and does the rest in its callback: resolve the city
	 * by GPS if none is known, else load stores directly. With a fix, only the city can be missing
	 * here, given how onCreate calls this, so it resolves the city.
	 */
	private void getcity() {
		if (clocation == null) {
			showProgress(null, "定位中...", null, null, true);
		MyLocationManager.init(getApplicationContext(),new MyLocationManager.LocationCallBack() {
				
				@Override
				public void onCurrentLocation(AMapLocation location) {
					clocation = location;
					setAddress();
					removeDialog(DIALOG_PROGRESS);
					// Shared through MCApplication so later screens can reuse this fix without
					// locating again.
					MCApplication.getInstance().location = clocation;
					if (city==null) {
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(ClientMainBaseActivity.this,TYPE_GETCURRENTOFFICIALCITYJSONBYGPS, 0);
						} else {
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(ClientMainBaseActivity.this, TYPE_GETCLIENTLIST, 0);
						}
				}
			});
		  // Kept so onPause, onDestroy and the city response can call stopLocation.
		  mLocation = MyLocationManager.getInstance();

		} else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETCURRENTOFFICIALCITYJSONBYGPS, 0);
		}
	}
	private ListView lv_Client;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Reuses this activity's own starting intent, so its extras (ISCheck, IsPramotor, Title)
		// travel on with the chosen "Client".
		Intent intent=this.getIntent();
		Bundle b=intent.getExtras();
		intent.putExtra("Client", listClient.get(position));
		// Pick mode: the caller receives the tapped store as the result instead of navigating.
		if(b!=null && b.getBoolean("ISCheck", false))
		{
			setResult(RESULT_OK, intent);
			finish();
		}
		else{
			if(IsPramotor){
				util.setObjectValue("CMClient", listClient.get(position));
				openActivity(ClientInfoBaseActivity.class);
			}else{
				intent.setClass(ClientMainBaseActivity.this, EShopProductListActivity.class);
				startActivity(intent);
				
			}
		
		}
	}
	/**
	 * Converts each ClientInfo into a map. SimpleAdapter binds the keys to the view ids by
	 * position in the two arrays, so both arrays must stay in the same order.
	 */
	private void setAdapter() {
		if (listClient != null) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (ClientInfo m : listClient) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("FullName", m.getFullName());
				map.put("Address", m.getAddress());
				map.put("ServiceItems", m.getServiceItems());
				map.put("Distance", m.getDistance());
				map.put("TeleNum", m.getTeleNum());
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(
					ClientMainBaseActivity.this, list, R.layout.clientitem,
					new String[] { "FullName", "Address", "ServiceItems",
							"Distance", "TeleNum" }, new int[] {
							R.id.tv_ClientName, R.id.tv_Address,
							R.id.tv_ServiceItems, R.id.tv_Distance,
							R.id.tv_mobile }) {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// super.getView fills the five text fields; the buttons below are set up again
					// on every call because row views are recycled.
					View view = super.getView(position, convertView, parent);
                   
					Button ibtn_phone = (Button) view.findViewById(R.id.ibtn_phone);
					// Hides the phone button when the number is null or empty, so no call is made
					// with a bare "tel:".
					ibtn_phone.setVisibility(TextUtils.isEmpty(listClient.get(position).getTeleNum()) ? View.GONE : View.VISIBLE);   
					ibtn_phone.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+listClient.get(position).getTeleNum()));
							startActivity(intent);
						}
					});
					Button btn_location = (Button) view.findViewById(R.id.btn_location);
					btn_location.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A latitude of exactly 0 is treated as "no coordinates", so the map
							// screen is not opened.
							if (listClient.get(position).getLatitude()!=0) {
							util.setObjectValue("CMClient", listClient.get(position));
							openActivity(ClientLocationInfo.class);
							}
							
						}
					});
					return view;
				}

			};
			lv_Client.setAdapter(adapter);
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class handles its own request types first; this class builds only the three
		// types below, and an unknown type returns null.
		RemoteProcessCall rpc = super.getRequestContent(requestType);
		if (rpc != null)
			return rpc;
		Map<String, Object> Params;
		switch (requestType) {
		case TYPE_GETCLIENTLIST:
			rpc = new RemoteProcessCall();
			rpc.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			rpc.Method = "GetNearRetailerListJson";
			Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			// city and clocation must both be non-null here; every caller of TYPE_GETCLIENTLIST
			// reaches it only after both are set.
			Params.put("OfficialCity", city.getID());
			Params.put("Latitude", String.valueOf(clocation.getLatitude()));
			Params.put("Longitude", String.valueOf(clocation.getLongitude()));
			Params.put("Distance",distance);
			rpc.Params = Params;
			break;
		case TYPE_GETCURRENTOFFICIALCITYJSONBYGPS:
			rpc = new RemoteProcessCall();
			rpc.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
			rpc.Method = "GetCurrentOfficialCityJsonByGPS";
			Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			Params.put("Latitude", String.valueOf(clocation.getLatitude()));
			Params.put("Longitude", String.valueOf(clocation.getLongitude()));
			rpc.Params = Params;
			break;
		case TYPE_GETRETAILERLISTBYOFFICIALCITYJSON:
			rpc = new RemoteProcessCall();
			rpc.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			rpc.Method = "GetRetailerListByOfficialCityJson";
			Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			// Uses OfficalCity, not city, so a city chosen in the dialog is searched without
			// replacing the GPS city.
			Params.put("OfficialCity", OfficalCity);
			rpc.Params = Params;
			break;
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		boolean parsed = super.parseResponse(requestType, response);
		// A response the base class parsed is final for other types, but the client-list response
		// is always parsed again here.
		if (parsed && requestType != TYPE_GETCLIENTLIST)
			return true;
		Gson gson;
		Type type;
		// the service returns AES-encrypted JSON in the first property
		SoapObject so = (SoapObject) response;
		switch (requestType) {
		case TYPE_GETCLIENTLIST:
		case TYPE_GETRETAILERLISTBYOFFICIALCITYJSON:
			// The progress dialog is closed only for store lists. The city branch leaves it open
			// because it immediately sends the store request, which shows progress again.
			removeDialog(DIALOG_PROGRESS);
			gson = new Gson();
			type = new TypeToken<ArrayList<ClientInfo>>() {
			}.getType();
			listClient = gson.fromJson(
					new AESProvider().decrypt(so.getProperty(0)
							.toString()), type);
			if (listClient==null||listClient.size()==0) {
				showLongToast("对不起，您附近没有门店信息");
			}
			// The result is cached even when empty or null, so onCreate's size check decides
			// whether to reuse it.
			util.setObjectValue("ClientList", listClient);
			// Customers with no stores lose the map button; promoters keep it so they can widen
			// the distance.
			if ((listClient == null || listClient.size() == 0)&&!IsPramotor) {
				funBtn.setVisibility(View.GONE);

			}
			setAdapter();
			break;
		case TYPE_GETCURRENTOFFICIALCITYJSONBYGPS:
			gson = new Gson();
			type = new TypeToken<OfficialCity>() {
			}.getType();
			city = gson.fromJson(
					new AESProvider().decrypt(so.getProperty(0)
							.toString()),
					type);
			// The GPS-resolved city replaces any ID chosen earlier in the dialog.
			OfficalCity = city.getID();
			util.setObjectValue("OfficialCity", city);
			showProgress(null, getString(R.string.loading_data), null, null, true);
			// Chains straight into the nearby-store request; location updates are then stopped
			// because the fix has served its purpose.
			sendRequest(ClientMainBaseActivity.this, TYPE_GETCLIENTLIST, 0);
			if (mLocation != null) {
				mLocation.stopLocation();
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_alteraddress:
			Dialog_City dialog_City = new Dialog_City(ClientMainBaseActivity.this,
					new Dialog_City.OnMySetListener() {

						@Override
						public void onCitySet(String cityfullname, int city) {
							// Only a positive city id reloads, so an empty choice from the dialog
							// changes nothing.
							if (city > 0) {
								tv_city.setText(cityfullname);
								OfficalCity = city;
								showProgress(null, getString(R.string.loading_data), null, null, true);
								sendRequest(ClientMainBaseActivity.this, TYPE_GETRETAILERLISTBYOFFICIALCITYJSON, 0);
							}
						}
					}, AuthKey, city == null ? 0 : city.getID());
			dialog_City.show();
			break;
		case R.id.funBtn:
			if(IsPramotor){
				showDistanceDialog();
			}else{
				if (listClient != null && listClient.size() > 0) {
					// Passes along the starting intent with "ShowAll", which is set only when
					// there are stores to show.
					Intent intent=this.getIntent();
					intent.setClass(ClientMainBaseActivity.this, ClientLocationInfo.class);
					intent.putExtra("ShowAll", true);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Six radius options from 10 km to 60 km. Each item's ID is the radius in metres, for example
	 * the 20KM option gives 20000, and it is copied into distance.
	 */
	private void showDistanceDialog() {
		final ArrayList<DicDataItem> distancelist=new ArrayList<DicDataItem>();
		DicDataItem ddi=new DicDataItem();
		ddi.setName("10KM范围内门店");
		ddi.setID(10000);
		distancelist.add(ddi);
		ddi=new DicDataItem();
		ddi.setName("20KM范围内门店");
		ddi.setID(20000);
		distancelist.add(ddi);
		ddi=new DicDataItem();
		ddi.setName("30KM范围内门店");
		ddi.setID(30000);
		distancelist.add(ddi);
		ddi=new DicDataItem();
		ddi.setName("40KM范围内门店");
		ddi.setID(40000);
		distancelist.add(ddi);
		ddi=new DicDataItem();
		ddi.setName("50KM范围内门店");
		ddi.setID(50000);
		distancelist.add(ddi);
		ddi=new DicDataItem();
		ddi.setName("60KM范围内门店");
		ddi.setID(60000);
		distancelist.add(ddi);
		
		dialog=new DropDownDialog<DicDataItem>(this, "请选择距离", "Name", distancelist, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{
				// Only the radius changes; the reload reuses the current city and location.
				distance=distancelist.get(position).getID();
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(ClientMainBaseActivity.this, TYPE_GETCLIENTLIST, 0);
				dialog.dismiss();
				
			}

		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped both here and in onPause, so the manager stops whenever the
		// screen is left.
		try {
			super.onDestroy();
			if (mLocation!=null) {
				mLocation.stopLocation();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			if (mLocation != null) {
				mLocation.stopLocation();
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=this.getIntent();
		// In pick mode, Back ends with RESULT_OK and the starting intent, which has no "Client"
		// extra added.
		if(intent.getExtras()!=null && intent.getExtras().getBoolean("ISCheck", false)){
			 setResult(RESULT_OK, intent);
		}else{
			Class<?> cls=MainInfoActivity.class;
			Bundle bundle = new Bundle();
			// Otherwise returns to MainInfoActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops the
			// screens stacked above it.
			openActivity(cls, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
		}
		finish();
	}

}
