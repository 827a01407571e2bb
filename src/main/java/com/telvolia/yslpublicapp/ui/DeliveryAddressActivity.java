/*
 * Lists the signed-in member's delivery addresses, fetched from a SOAP member service, and lets
 * the user pick one, edit one or add a new one. Every request goes through the base class:
 * sendRequest passes a type, getRequestContent builds the call for that type, and parseResponse
 * handles the reply. The negative constants mean the list, delete and set-default calls, while a
 * non-negative type is a row position whose city name is being looked up. The list lives in
 * deliveryAddresses and is read by the adapter, the item click handler and the request builders,
 * so all of them depend on the list having loaded.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class DeliveryAddressActivity extends BaseActivity {
	/**
	 * The three call types are negative so they never clash with a row position, which
	 * getRequestContent and parseResponse treat as a city lookup for that row. For example, type 2
	 * asks for the city of deliveryAddresses.get(2).
	 */
	private static final int TYPE_GETDELIVERYADDRESS = -100;
	private static final int TYPE_DELIVERYADDRESSDEL = -200;
	private static final int TYPE_DELIVERYADDRSETDEFAULT=-300;
	/**
	 * Null until the first list response arrives, and the adapter reports zero rows while it is
	 * null. fillData replaces it whole on each reload.
	 */
	private List<DeliveryAddress> deliveryAddresses;	//收货地址
	private Button addAddressBtn;
	private ListView address_list;
	private AddressAdapter addressAdapter;
	/**
	 * Row index that the delete and set-default requests read to find the address ID they send.
	 */
	private int currentPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliveryaddress);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the list reloads each time the user comes back, for example
		// after adding or editing an address. A member whose CRMID is zero or less is sent to fill
		// in member details instead, no list is fetched, and this activity stays on the stack
		// underneath.
		if(((Member)util.GetObjectValue("Member")).getCRMID()<=0){
			Toast.makeText(this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
			Intent thisIntent=new Intent(this,AssociatorInfoActivity.class);
			thisIntent.putExtra("isFrst", true);
			startActivity(thisIntent);
		}else{
			getData();
		}
	}
	private void getData(){
		// The progress dialog shown here is removed at the start of parseResponse, whatever the
		// response type.
		showProgress(null, getString(R.string.loading_data),null,null, true);
		sendRequest(DeliveryAddressActivity.this, TYPE_GETDELIVERYADDRESS,0);
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A call built by the base class for this type takes priority; the cases below are used
		// only when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_GETDELIVERYADDRESS:
				
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetDeliveryAddressJson";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);

				remoteProcessCall.Params = params;
				break;
			case TYPE_DELIVERYADDRESSDEL:
				// Needs deliveryAddresses loaded and currentPosition within range, otherwise get
				// throws.
				DeliveryAddress deliveryAddress = deliveryAddresses.get(currentPosition);
				String addrID = deliveryAddress.getID();
				
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "DeliveryAddressDel";

				Map<String, Object> params3 = new HashMap<String, Object>();
				params3.put("AuthKey", AuthKey);
				params3.put("AddrID", addrID);
				remoteProcessCall.Params = params3;
				break;

			case TYPE_DELIVERYADDRSETDEFAULT:
				DeliveryAddress deliveryAddress2 = deliveryAddresses.get(currentPosition);
				String addrID2 = deliveryAddress2.getID();
				
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "DeliveryAddressSetDefault";

				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("AuthKey", AuthKey);
				params2.put("AddrID", addrID2);
				remoteProcessCall.Params = params2;
				break;
			default:
				break;
			}
			// non-negative types are list positions waiting for a city name lookup
			if(type>=0){
				// For a position such as 3, the switch above leaves the call null through its
				// default branch, and this block builds a lookup keyed by the OfficialCity of row
				// 3.
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetCityFullName";

				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("CityID", deliveryAddresses.get(type).getOfficialCity());
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}
	
	 
	@Override
	public boolean parseResponse(int type, Object response) {
		// Dismissed for every response, including city lookups that never showed the dialog.
		removeDialog(DIALOG_PROGRESS);
		// Only responses the base class did not handle are read here, and the method always
		// returns true.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GETDELIVERYADDRESS:
				Gson gson = new Gson();
				Type typeToken = new TypeToken<ArrayList<DeliveryAddress>>() {
				}.getType();
				// The first SOAP property holds encrypted JSON, which AESProvider decrypts before
				// Gson parses it into a list. This local list shadows the field until fillData
				// stores it.
				List<DeliveryAddress> deliveryAddresses = gson.fromJson(
						new AESProvider()
								.decrypt(soapObject.getPropertyAsString(0)),
						typeToken);
				fillData(deliveryAddresses);
				break;
			case TYPE_DELIVERYADDRESSDEL:
				// The first property is a numeric result code, and parseInt throws if it is not a
				// number. Codes other than the two handled show no message and trigger no reload.
				int resultCode = Integer.parseInt(soapObject
						.getPropertyAsString(0));
				switch (resultCode) {
				case -1246:
					Toast.makeText(this, "删除失败!", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
					// Reloads the whole list from the server so the deleted row disappears.
					getData();
					break;
				}
				break;
			case TYPE_DELIVERYADDRSETDEFAULT:
				int resultCode2 = Integer.parseInt(soapObject
						.getPropertyAsString(0));
				switch (resultCode2) {
				case -1245:
					Toast.makeText(this, "设置失败!", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(this, "设置成功!", Toast.LENGTH_SHORT).show();
					getData();
					break;
				}
				break;
			}
			// A city lookup reply stores the first property as that row's full city name and
			// redraws the list. getView then finds the name and sends no further lookup for that
			// row.
			if(type>=0){
				DeliveryAddress deliveryAddress=deliveryAddresses.get(type);
				deliveryAddress.setCityFullName(soapObject.getPropertyAsString(0));
				addressAdapter.notifyDataSetChanged();
			}
		}
		return true;
	}
	
	private void initView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("收货地址");
		findViewById(R.id.navBack).setOnClickListener(this);
		address_list = (ListView) findViewById(R.id.address_list);
		addressAdapter = new AddressAdapter(this);
		address_list.setAdapter(addressAdapter);
		addAddressBtn = (Button) findViewById(R.id.funBtn);
		addAddressBtn.setBackgroundResource(R.drawable.shadowbt_bg);
		addAddressBtn.setText("新增");
		findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
		addAddressBtn.setOnClickListener(this);
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// When the activity was started with any extras, it acts as a picker: the tapped
				// address goes into its own launch intent, is returned through setResult, and the
				// activity finishes. Without extras, a tap opens the editor for that address
				// instead.
				Intent intent=getIntent();
				Bundle b=intent.getExtras();
				if(b!=null){
					Intent _intent=getIntent();
					_intent.putExtra("deliveraddress", (Serializable)deliveryAddresses.get(position));
					setResult(RESULT_OK, _intent);
					finish();
				}else{
					Intent thisIntent=new Intent(DeliveryAddressActivity.this,ModifyAddressActivity.class);
					thisIntent.putExtra("deliveraddress", (Serializable)deliveryAddresses.get(position));
					startActivity(thisIntent);
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			Intent thisIntent=new Intent(this,AddAddressActivity.class);
			startActivity(thisIntent);
			break;
		}
	}

	class AddressAdapter extends BaseAdapter {
		Context context;

		public AddressAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Zero rows until the first load, so getView never reads a null list.
			return deliveryAddresses == null ? 0 : deliveryAddresses.size();
		}

		@Override
		public Object getItem(int position) {
			return deliveryAddresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused as they are, and every field is rewritten below.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.deliveryaddress_item, null);
			final DeliveryAddress deliveryAddress = deliveryAddresses
					.get(position);
			TextView deliveryCity = (TextView) convertView
					.findViewById(R.id.deliveryCity);
			TextView detailAddress = (TextView) convertView
					.findViewById(R.id.detailAddress);
			TextView phoneNum = (TextView) convertView
					.findViewById(R.id.phoneNum);
			TextView deliveryPerson = (TextView) convertView
					.findViewById(R.id.deliveryPerson);
			ImageView iv_setDefault = (ImageView) convertView
					.findViewById(R.id.iv_setDefault);

			String cityFullName=deliveryAddress.getCityFullName();
			// A row with no cached city name shows blank text. If its OfficialCity is non-zero, it
			// requests the name, using the row position as the request type, and parseResponse
			// later fills the name in and redraws. With OfficialCity 0, no lookup is made and the
			// city stays blank.
			if(TextUtils.isEmpty(cityFullName)){
				deliveryCity.setText("");
				int officailCity = deliveryAddress.getOfficialCity();
				if(officailCity!=0){
					sendRequest(DeliveryAddressActivity.this, position,0);
				}
			}else{
				deliveryCity.setText(cityFullName);
			}
			detailAddress.setText(deliveryAddress.getAddress());
			phoneNum.setText(deliveryAddress.getMobile());
			deliveryPerson.setText(deliveryAddress.getLinkmanName());
			// The default address shows the selected icon, and every other row shows the
			// unselected one.
			if (deliveryAddress.isIsDefault()) {
				iv_setDefault.setImageResource(R.drawable.xuanzhong);
			} else {
				iv_setDefault.setImageResource(R.drawable.weixuan);
			}
			return convertView;
		}
	}

	private void fillData(List<DeliveryAddress> deliveryAddresses) {
		// Swaps in the new list reference rather than merging, then redraws every row.
		this.deliveryAddresses=deliveryAddresses;
		addressAdapter.notifyDataSetChanged();
	}
}
