/*
 * Shows the member's point-exchange orders. On creation, a member without a positive CRM ID is
 * sent to the profile screen. Otherwise a two-step request chain starts: the attachment download
 * URL comes first and sets the preview-image prefix, then the order list arrives as AES-encrypted
 * JSON that Gson parses and fillData stores. OrderAdapter reads the shared exchangeOrders list and
 * PreImageDownPath, and each row nests a ListView fed by ExchangeOrderGiftAdapter. Tapping a row
 * hands that ExchangeOrder to ExchangeOrderDetailActivity.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.ExchangeOrderGiftAdapter;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.ExchangeOrder;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyExchangeOrderActivity extends BaseActivity {
	private TextView intefralExchangeCount;
	private ListView order_list;
	private List<ExchangeOrder> exchangeOrders;
	private OrderAdapter mOrderAdapter;
	private String imageDir;
	/**
	 * Request codes passed to sendRequest; getRequestContent and parseResponse both switch on
	 * them.
	 */
	private static final int TYPE_GETAttachmentDownloadURL = 2;
	private static final int TYPE_GETMYEXCHANGEORDERLIST = 1;
	/**
	 * Stays empty if the URL reply is blank, and every gift adapter receives this value as built
	 * at draw time.
	 */
	private String PreImageDownPath = "";
	private Button bt_couponcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangeorder);
		((TextView) findViewById(R.id.txtTitle)).setText("兑换明细");
		findViewById(R.id.navBack).setOnClickListener(this);

		bt_couponcount = ((Button) findViewById(R.id.bt_couponcount));
		findViewById(R.id.shopCardBtn).setOnClickListener(this);

		// The badge shows the static cart count only when it is positive; otherwise the button
		// keeps its layout visibility.
		if (IntefralExchangeDirActivity.shopcartNum > 0) {
			bt_couponcount.setText(String
					.valueOf(IntefralExchangeDirActivity.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
		intefralExchangeCount = (TextView) findViewById(R.id.intefralExchangeCount);
		order_list = (ListView) findViewById(R.id.order_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter counts from this same list, so the clicked position indexes it
				// directly.
				ExchangeOrder order = exchangeOrders.get(position);
				Intent intent = new Intent(MyExchangeOrderActivity.this,
						ExchangeOrderDetailActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});

		Member m = (Member) util.GetObjectValue("Member");
		// With no CRM ID no request is sent, exchangeOrders stays null and getCount returns 0, so
		// the list is empty.
		if (m.getCRMID() <= 0) {
			Toast.makeText(this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, AssociatorInfoActivity.class);
			intent.putExtra("isFrst", true);
			startActivity(intent);

		} else {
			// The dialog stays through the URL step; only the order-list case in parseResponse
			// removes it.
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETAttachmentDownloadURL, 0);
		}
		// Passed with PreImageDownPath into every ExchangeOrderGiftAdapter built in getView.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ this.getResources().getString(R.string.LOWImagePath);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.navBack:
			onBackPressed();
			break;

		}
	}

	private void getExchangeOrder() {
		sendRequest(this, TYPE_GETMYEXCHANGEORDERLIST, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int TYPE) {
		// The base class gets the first chance, and any non-null call it returns is used
		// unchanged.
		RemoteProcessCall r = super.getRequestContent(TYPE);
		if (r != null)
			return r;
		r = new RemoteProcessCall();
		Map<String, Object> map = new HashMap<String, Object>();
		switch (TYPE) {
		case TYPE_GETMYEXCHANGEORDERLIST:
			r.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			r.Method = "GetMyExchangeOrderListJson";
			map.put("AuthKey", AuthKey);
			break;

		case TYPE_GETAttachmentDownloadURL:
			r.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			r.Method = "GetAttachmentDownloadURL";
			map.put("Guid", "");
			break;

		}
		r.Params = map;
		return r;
	}

	@Override
	public boolean parseResponse(int TYPE, Object response) {
		// True from the base means it already handled this response, so the cases below are
		// skipped.
		if (super.parseResponse(TYPE, response)) {
			return true;
		}
		SoapObject result = (SoapObject) response;
		switch (TYPE) {
		case TYPE_GETMYEXCHANGEORDERLIST:
			removeDialog(DIALOG_PROGRESS);
			List<ExchangeOrder> orders = new ArrayList<ExchangeOrder>();
			// A TypeToken is needed because the list's element type is erased at runtime and Gson
			// could not know it from ArrayList alone.
			java.lang.reflect.Type type = new TypeToken<ArrayList<ExchangeOrder>>() {
			}.getType();
			Gson gson = new Gson();
			AESProvider p = new AESProvider();
			String str = result.getPropertyAsString(0);
			// Property 0 is an encrypted string; it is decrypted first, then parsed into the order
			// list.
			orders = gson.fromJson(p.decrypt(str), type);
			fillData(orders);
			break;
		case TYPE_GETAttachmentDownloadURL:
			if (!TextUtils.isEmpty(result.getProperty(0).toString())) {
				String path = result.getProperty(0).toString();
				// Keeps everything up to the query mark, e.g. "x/get.aspx?id=5" becomes
				// "x/get.aspx?PreViewImage=Y&GUID=", ready for an image GUID to be appended.
				PreImageDownPath = path.substring(0, path.indexOf("?"))
						+ "?PreViewImage=Y&GUID=";// 预览图片下载地址
			}
			// Requested whether or not the prefix was set, so the chain always continues to the
			// order list.
			getExchangeOrder();// 获取兑换订单列表
			break;
		default:
			break;
		}
		return true;
	}

	private void fillData(List<ExchangeOrder> orders) {
		exchangeOrders = orders;
		// A null list is shown as a count of 0, matching getCount.
		intefralExchangeCount.setText("我的积分兑换记录（" + (orders == null ? 0 : orders.size()) + "）");
		mOrderAdapter.notifyDataSetChanged();
	}

	private class OrderAdapter extends BaseAdapter {

		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return exchangeOrders == null ? 0 : exchangeOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return exchangeOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder mHolder;
			// A new row gets its views looked up once and stored as the tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				mHolder = new OrderViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.exchangeorder_item, null);
				mHolder.AcceptDateTV = (TextView) convertView
						.findViewById(R.id.AcceptDateTV);
				mHolder.tv_giftcount = (TextView) convertView
						.findViewById(R.id.tv_giftcount);
				mHolder.orderStateTV = (TextView) convertView
						.findViewById(R.id.orderStateTV);
				mHolder.totalPointsTV = (TextView) convertView
						.findViewById(R.id.totalPointsTV);
				mHolder.productList = (ListView) convertView
						.findViewById(R.id.order_giftlist);
				convertView.setTag(mHolder);
			} else {
				mHolder = (OrderViewHolder) convertView.getTag();
			}
			ExchangeOrder order = exchangeOrders.get(position);
			// A fresh nested adapter is set each time because a recycled row may now show a
			// different order's items.
			ExchangeOrderGiftAdapter adapter = new ExchangeOrderGiftAdapter(
					MyExchangeOrderActivity.this, PreImageDownPath, imageDir,
					exchangeOrders.get(position).getItems());

			mHolder.productList.setAdapter(adapter);
			mHolder.AcceptDateTV.setText(order.getAcceptDate());
			mHolder.orderStateTV.setText(order.getStateName() + "");
			mHolder.totalPointsTV.setText(order.getTotalPoints() + "分");
			// Counts entries in the order's item list, not their quantities.
			mHolder.tv_giftcount.setText("共"
					+ exchangeOrders.get(position).getItems().size() + "种商品");
			return convertView;
		}

	}

	static class OrderViewHolder {
		TextView AcceptDateTV;
		TextView orderStateTV;
		TextView totalPointsTV;
		TextView tv_giftcount;
		ListView productList;
	}

}
