/*
 * Lists the sub-catalogs of one gift catalog and opens the product list for a chosen sub-catalog
 * or for the parent. onCreate needs extras with a numeric "id" string, builds the views, then
 * requests GetGiftCatalogsJson with that id as SuperID. parseResponse decrypts the returned text
 * with AESProvider, turns the JSON into a GiftCatalog list, stores it in util and fills the list
 * through filldata. Item clicks depend on list rows matching mGiftCatalogs indexes, and the cart
 * badge mirrors the static shopcartNum.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.GiftCatalog;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Interal_GiftClassifyActivity extends BaseActivity {
	private static final int TYPE_GETGIFCATALOGS = 0x00;
	private ListView gv_pdt_list;
	private ArrayList<GiftCatalog> mGiftCatalogs;
	private int mGiftCatalogID;
	private Button bt_couponcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interalexchangeclassify);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b == null) {
			finish();
			return;
		}
		// Integer.parseInt throws NumberFormatException when "id" is absent or not numeric, so
		// callers must pass it as a numeric string.
		mGiftCatalogID = Integer.parseInt(b.getString("id"));
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The progress shown here is removed in parseResponse once the catalog reply arrives.
		sendRequest(this, TYPE_GETGIFCATALOGS, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_giftclassify:
			// Reuses the incoming intent, so its extras, including the parent "id", go to the list
			// screen with only "name" overwritten.
			Intent thisIntent = getIntent();
			thisIntent.putExtra("name", "奶粉");
			thisIntent.setClass(this, IntefralExchangeListActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void initView() {
		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		findViewById(R.id.navBack).setOnClickListener(this);
		if (IntefralExchangeDirActivity.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.txtTitle)).setText("奶粉分类");
		TextView tv_giftclassify = (TextView) findViewById(R.id.tv_giftclassify);
		String title = getIntent().getStringExtra("name");
		// Cuts the title at its first "(": "Formula(12)" becomes "Formula". A "(" at index 0 is
		// left in place because the check needs an index above 0.
		if (title.indexOf("(") > 0)
			title = title.substring(0, title.indexOf("("));
		// Any title that contains the category word is replaced by the all-items label.
		if (title.indexOf("奶粉") >= 0)
			title = "全部奶粉";
		tv_giftclassify.setText(title);

		tv_giftclassify.setOnClickListener(this);
		gv_pdt_list = (ListView) findViewById(R.id.lv_giftclassify);
		gv_pdt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mGiftCatalogs directly; this holds because filldata builds
				// its rows in the same order.
				GiftCatalog gif = mGiftCatalogs.get(position);
				Intent thisIntent = new Intent();
				thisIntent.setClass(Interal_GiftClassifyActivity.this, IntefralExchangeListActivity.class);
				Bundle b = new Bundle();
				b.putString("name", "奶粉");
				// This fresh intent carries only the name and the chosen sub-catalog's id, not the
				// extras this screen received.
				b.putString("id", gif.getID());
				thisIntent.putExtras(b);
				startActivity(thisIntent);
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (IntefralExchangeDirActivity.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int dataType) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(dataType);
		// Every type gets the endpoint and the inherited AuthKey here, but only
		// TYPE_GETGIFCATALOGS sets Method and SuperID.
		if (remoteProcessCall == null) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			switch (dataType) {
			case TYPE_GETGIFCATALOGS:
				remoteProcessCall.Method = "GetGiftCatalogsJson";
				Params.put("SuperID", mGiftCatalogID);
				break;

			default:
				break;
			}
			remoteProcessCall.Params = Params;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int dataType, Object response) {
		if (!super.parseResponse(dataType, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (dataType) {
			case TYPE_GETGIFCATALOGS:
				removeDialog(DIALOG_PROGRESS);
				// String.valueOf turns a missing property into the text "null", which the check
				// below catches.
				String strvalue = String.valueOf(soapObject.getProperty("GetGiftCatalogsJsonResult"));
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<GiftCatalog>>() {
				}.getType();

				// These checks run on the raw reply before decryption, so an empty or "[]" reply
				// never reaches AESProvider.
				if (strvalue.equals("null") || TextUtils.isEmpty(strvalue)
						|| strvalue.equals("[]")) {
					showLongToast("未能获取礼品目录");
					break;
				}

				// The reply is decrypted first and then parsed; a null result is handled just
				// below.
				mGiftCatalogs = gson.fromJson(new AESProvider().decrypt(strvalue), listType);

				if ("null".equalsIgnoreCase(strvalue) || mGiftCatalogs == null) {
					Toast.makeText(this, "没有目录信息!", Toast.LENGTH_SHORT).show();
					break;
				}
				// The parsed list is stored in util under the key "GiftCatalog" before the rows
				// are drawn.
				util.setObjectValue("GiftCatalog", mGiftCatalogs);
				filldata();
				break;
			default:
				break;
			}
		}
		return true;
	}

	private void filldata() {
		// An empty list leaves the ListView without an adapter, so no rows appear.
		if (mGiftCatalogs.size() == 0)
			return;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (GiftCatalog m : mGiftCatalogs) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", m.getName());
			map.put("Description", m.getDescription());
			list.add(map);

		}
		// The "Name" and "Description" keys map to the classify_name and classify_dec views of
		// each row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.interalexchangeclassify_item, new String[] {
				"Name", "Description" }, new int[] { R.id.classify_name, R.id.classify_dec });

		gv_pdt_list.setAdapter(adapter);

	}
}
