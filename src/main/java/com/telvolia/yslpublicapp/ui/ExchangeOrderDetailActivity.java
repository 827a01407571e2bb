/*
 * Shows one exchange order passed in the launching intent under "order": consignee and contact
 * fields, a list of ordered products and a list of processing-history entries. Both adapters read
 * directly from the same mExchangeOrder. onCreate must load the order before fillData and before
 * any list asks its adapter for rows. The order state decides which actions appear. Cancelling
 * asks for confirmation, then sends a CancelExchangeOrder call whose integer result parseResponse
 * turns into a toast and a return to the order list, or into an error dialog.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.ExchangeOrder;
import com.telvolia.yslpublicapp.entity.ExchangeOrderDetail;
import com.telvolia.yslpublicapp.entity.ExchangeProcessHistory;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ExchangeOrderDetailActivity extends BaseActivity {

	/**
	 * Order deserialized from the "order" extra. The text fields and both adapters read it on
	 * every call, so it must be set before the views are filled or the lists are drawn.
	 */
	private ExchangeOrder mExchangeOrder;
	
	private TextView consigneeTV;
	private TextView mobileTV;
	private TextView teleNumberTV;
	private TextView addressTV;
	private ListView productList;
	private ProductAdapter mProductAdapter;
	private ListView historyList;
	private HistoryAdapter mHistoryAdapter;
	private Button cancleOrderBtn; 
	private Button modifyAddrBtn;
	
	
	/**
	 * Request type passed to sendRequest and matched again in getRequestContent and parseResponse.
	 */
	private static final int TYPE_CANCELEXCHANGEORDER = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangeorderdetail);
		mExchangeOrder = (ExchangeOrder) getIntent().getSerializableExtra("order");
		initView();
		fillData();
		// The action buttons and the ll_modify row are only made visible here: state 1 shows both
		// address change and cancel, state 12 shows cancel only, and any other state leaves them
		// as the layout declares them.
		switch (mExchangeOrder.getState()) {
		case 1:
			modifyAddrBtn.setVisibility(View.VISIBLE);
			cancleOrderBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_modify).setVisibility(View.VISIBLE);
			break;
		case 12:
			cancleOrderBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_modify).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modifyAddrBtn:
			// Reuses this activity's own intent, so the "order" extra travels on to the address
			// screen together with the added customerPhone.
			Intent thisIntent = getIntent();
			thisIntent.setClass(this, OrderModifyAddressActivity.class);
			thisIntent.putExtra("customerPhone", mExchangeOrder.getMobile());
			startActivity(thisIntent);
			break;
		case R.id.cancleOrderBtn:
			cancelOrder();
			break;
		case R.id.navBack:
			this.onBackPressed();
		default:
			break;
		}
	}
	
	private void cancelOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认取消吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The confirmation is dismissed before the progress dialog opens; parseResponse
				// removes that progress dialog when the reply arrives.
				dialog.dismiss();
				showProgress("", "加载中,请稍后...", null, null, true);
				sendRequest(ExchangeOrderDetailActivity.this, TYPE_CANCELEXCHANGEORDER, 0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the call. The cancel request is built here
		// only when it returns null, and any other unknown type still yields null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
              case TYPE_CANCELEXCHANGEORDER:
            	  remoteProcessCall = new RemoteProcessCall();
            	  remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
            	  remoteProcessCall.Method = "CancelExchangeOrder";
            	  Map<String, Object> params = new HashMap<String, Object>();
            	  params.put("AuthKey", AuthKey);
            	  // The order to cancel is identified only by its ID, sent together with the
            	  // session AuthKey.
            	  params.put("OrderID", mExchangeOrder.getOrderID());
            	  remoteProcessCall.Params = params;
            	  break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Progress is removed before any other step, so it disappears on every outcome, including
		// replies the base class handles itself.
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soap = (SoapObject) response;
			switch (type) {
			case TYPE_CANCELEXCHANGEORDER:
				// The status comes from the CancelExchangeOrderResult property as text; a
				// non-numeric value makes parseInt throw NumberFormatException.
				int result = Integer.parseInt(soap.getProperty("CancelExchangeOrderResult").toString());
				switch (result) {
				case RESPONSE_OK:
					Toast.makeText(this, "取消订单成功!", Toast.LENGTH_SHORT).show();
					// Reuses the current intent with CLEAR_TOP, so if MyExchangeOrderActivity is
					// already in the task, this detail screen is closed on the way back to it.
					Intent i = getIntent();
					i.setClass(this, MyExchangeOrderActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case RESPONSE_CANCELORDER_STATEERROR:
					showError("错误", "订单不是已受理状态，不可以取消");
					break;
				case RESPONSE_CANCELORDER_IDINVALIDE:
					showError("错误", "订单ID号无效");
					break;
				case RESPONSE_CANCELORDER_ERROE:
					showError("错误", "取消订单出错 ");
					break;
				case RESPONSE_SESSION_INVALID:
					showError("错误", "用户SESSION非法");
					break;
				// Status codes not listed above produce no message at all.
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Always reports the response as handled, whatever the type or result.
		return true;
	}
	
	
	private void initView(){
		((TextView)findViewById(R.id.txtTitle)).setText("订单详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		consigneeTV = (TextView) findViewById(R.id.consigneeTV);
		mobileTV = (TextView) findViewById(R.id.mobileTV);
		teleNumberTV = (TextView) findViewById(R.id.teleNumberTV);
		addressTV = (TextView) findViewById(R.id.addressTV);
		productList = (ListView) findViewById(R.id.productList);
		mProductAdapter = new ProductAdapter(this);
		productList.setAdapter(mProductAdapter);
		historyList = (ListView) findViewById(R.id.historyList);
		mHistoryAdapter = new HistoryAdapter(this);
		historyList.setAdapter(mHistoryAdapter);
		modifyAddrBtn=(Button)findViewById(R.id.modifyAddrBtn);
		modifyAddrBtn.setOnClickListener(this);
		cancleOrderBtn = (Button)findViewById(R.id.cancleOrderBtn);
		cancleOrderBtn.setOnClickListener(this);
	}
	private void fillData(){
		consigneeTV.setText(mExchangeOrder.getConsignee());
		mobileTV.setText(mExchangeOrder.getMobile());
		teleNumberTV.setText(mExchangeOrder.getTeleNumber());
		addressTV.setText(mExchangeOrder.getAddress());
	}
	
	/**
	 * Adapter over mExchangeOrder.getItems(). It keeps no list of its own and reads the order's
	 * list on every call, so counts and rows follow that object.
	 */
	private class ProductAdapter extends BaseAdapter{
		Context context;
		public ProductAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return mExchangeOrder.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return mExchangeOrder.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; recycled rows are re-bound
			// below with the current item's values.
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.orderproductlistitem, null);
			}
			ExchangeOrderDetail item = mExchangeOrder.getItems().get(position);
			TextView productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
			TextView pointsTV = (TextView) convertView.findViewById(R.id.pointsTV);
			TextView quantityTV = (TextView) convertView.findViewById(R.id.quantityTV);
			productNameTV.setText(item.getProductName());
			// Concatenating with an empty string turns the values into text, so setText receives a
			// String.
			pointsTV.setText(item.getPoints() + "");
			quantityTV.setText(item.getQuantity() + "");
			return convertView;
		}
	}
	/**
	 * Same pattern over the processing-history array. getCount uses its length, so the array must
	 * be non-null whenever the list is drawn.
	 */
	private class HistoryAdapter extends BaseAdapter{
		Context context;
		public HistoryAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return mExchangeOrder.getProcessHistory().length;
		}

		@Override
		public Object getItem(int position) {
			return mExchangeOrder.getProcessHistory()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.orderhistorylistitem, null);
			}
			// Each row shows the entry's processing time next to its description.
			ExchangeProcessHistory item = mExchangeOrder.getProcessHistory()[position];
			TextView processTimeTV = (TextView) convertView.findViewById(R.id.processTimeTV);
			TextView descriptionTV = (TextView) convertView.findViewById(R.id.descriptionTV);
			processTimeTV.setText(item.getProcessTime());
			descriptionTV.setText(item.getDescription());
			return convertView;
		}
		
	}
}
