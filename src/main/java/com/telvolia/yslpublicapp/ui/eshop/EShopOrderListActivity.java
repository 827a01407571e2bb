/*
 * Lists the signed-in member's shop orders for a date range, which defaults to the last seven
 * days. If the member's CRM ID is positive, onCreate first requests an attachment download URL.
 * That response sets the preview-image prefix and then requests the order list. Otherwise the user
 * is sent to complete their member profile. The order-list response is AES-decrypted JSON that
 * fillData stores in exchangeOrders and that OrderAdapter shows, each row nesting its own product
 * list. Touching a date field opens a picker, the search button reloads the list with those dates,
 * and tapping a row opens its detail screen.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.EShopOrderProductAdapter;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.SaleOrder;
import com.telvolia.yslpublicapp.entity.SalesOrderDetail;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.AssociatorInfoActivity;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.ui.MainTabActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class EShopOrderListActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Request type codes given to sendRequest and switched on in both getRequestContent and
     * parseResponse.
     */
    private static final int TYPE_GETSALESORDERLISTJSON = 1;
	private static  final int TYPE_GETAttachmentDownloadURL=2;
	private Button bt_couponcount;
	private TextView ev_BeginDate;
	private TextView ev_EndDate;
	/**
	 * Replaced as a whole by fillData and null until the first order-list response, which getCount
	 * reports as zero rows.
	 */
	private List<SaleOrder> exchangeOrders;
	private TextView intefralExchangeCount;
	private OrderAdapter mOrderAdapter;
    private ListView order_list;
	/**
	 * Prefix for product preview images, handed to every row's product adapter; it stays empty if
	 * the attachment URL response is empty.
	 */
	private String PreImageDownPath="";
	/**
	 * Pattern for the default dates; the picker callback builds the same yyyy-MM-dd shape by hand,
	 * so the server always receives one format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshoporderlist);
        ((TextView)this.findViewById(R.id.txtTitle)).setText("我的订单");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		bt_couponcount=(Button)findViewById(R.id.bt_couponcount);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);
		findViewById(R.id.bt_Search).setOnClickListener(this);
		intefralExchangeCount=(TextView)findViewById(R.id.intefralExchangeCount);

		// The end date is today and the begin date is seven days earlier; Calendar.add rolls back
		// across month and year boundaries.
		String dataString = sdf.format(Calendar.getInstance().getTime());
		Calendar calendar = Calendar.getInstance();     
		calendar.setTime(Calendar.getInstance().getTime());     
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		ev_BeginDate = (TextView)findViewById(R.id.ev_BeginDate);
		ev_EndDate=(TextView)findViewById(R.id.ev_EndDate);
		ev_BeginDate.setText(sdf.format(calendar.getTime()));
		ev_EndDate.setText(dataString);
		ev_BeginDate.setOnTouchListener(this);
		ev_EndDate.setOnTouchListener(this);

		order_list=(ListView)findViewById(R.id.order_list);
		mOrderAdapter=new OrderAdapter(EShopOrderListActivity.this);
		order_list.setAdapter(mOrderAdapter);

		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes exchangeOrders directly, because OrderAdapter shows
				// that list in the same order.
				SaleOrder exchangeOrder = exchangeOrders.get(position);
				// This activity's own intent is reused, so its existing extras travel to the
				// detail screen along with "order".
				Intent thisIntent = getIntent();
				thisIntent.setClass(EShopOrderListActivity.this, EShopOrderDetailActivity.class);
				thisIntent.putExtra("order", exchangeOrder);
				startActivity(thisIntent);
			}
		});
		// A CRM ID of zero or less means the profile is incomplete; no request is sent then, so
		// the list stays empty.
		if (((Member) util.GetObjectValue("Member")).getCRMID() <= 0) {
			Toast.makeText(EShopOrderListActivity.this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
			Intent thisIntent = new Intent(this,AssociatorInfoActivity.class);
			thisIntent.putExtra("isFrst", true);
			startActivity(thisIntent);

		}else{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			// the attachment URL is fetched first; its response then loads the order list
			sendRequest(this, TYPE_GETAttachmentDownloadURL, 0);

		}
		setbottombarCheck(0);
		// Local image directory passed to each row's product adapter; the product detail screen
		// builds the same path.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker always opens on today's date, not on the date already shown in the touched
		// field.
		Calendar cd = Calendar.getInstance();     
		final Date date = new Date(System.currentTimeMillis());


		cd.setTime(date);
		// Only ACTION_DOWN opens a picker, and returning true consumes every touch event on both
		// date fields.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			new DatePickerDialog(EShopOrderListActivity.this,  
					new DatePickerDialog.OnDateSetListener() {  
				@Override  
				public void onDateSet(DatePicker view, int year,   
						int monthOfYear, int dayOfMonth) { 

					// The picker's month is zero-based, so 1 is added, and single-digit parts get
					// a leading zero; monthOfYear 2 with dayOfMonth 5 gives "-03-05".
					String date=year+"-"+(String.valueOf(monthOfYear+1).length()==1?0+String.valueOf(monthOfYear+1):String.valueOf(monthOfYear+1))+"-"+(String.valueOf(dayOfMonth).length()==1?0+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));
					// The touched view decides which field receives the chosen date.
					switch (v.getId()) {
					case R.id.ev_BeginDate:
						ev_BeginDate.setText(date);
						break;
					case R.id.ev_EndDate:
						ev_EndDate.setText(date);
						break;

					default:
						break;
					}

				} 
			},   
			cd.get(Calendar.YEAR),   
			cd.get(Calendar.MONTH),   
			cd.get(Calendar.DAY_OF_MONTH) ).show();

			break;
		}
		return true;
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.shopCardBtn:
                openActivity(EShopCartActivity.class);
                break;
			case R.id.bt_Search:
			// Reloads the list using whatever dates the two fields currently show.
			getExchangeOrder();
        }
    }

    @Override
    public void onBackPressed() {
            // Back returns to the main tab screen with "show" set to 1 and does not call finish;
            // CLEAR_TOP removes activities stacked above an existing MainTabActivity.
            Intent i = new Intent(this, MainTabActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("show", 1);
            startActivity(i);
    }

	private void getExchangeOrder() {

		// This progress dialog is removed in parseResponse when the order-list response arrives.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETSALESORDERLISTJSON, 0);


	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance, and any call it builds is returned unchanged.
		RemoteProcessCall call = super.getRequestContent(type);
		if (call != null)
			return call;
		call = new RemoteProcessCall();
		Map<String, Object> Params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_GETSALESORDERLISTJSON:
			call.REMOTE ="http://203.0.113.10/MClubIF3/MemberService.asmx";

			call.Method = "GetSalesOrderListJson";
			Params.put("AuthKey",AuthKey);
			// The dates are sent exactly as the field text reads, in yyyy-MM-dd form.
			Params.put("BeginDate", ev_BeginDate.getText().toString());
			Params.put("EndDate",ev_EndDate.getText().toString());
			break;

		case	TYPE_GETAttachmentDownloadURL:
			call.REMOTE ="http://203.0.113.10/MClubIF3/UserLogin.asmx";
			call.Method = "GetAttachmentDownloadURL";
			Params.put("Guid", "");	
			break;

		default:
			break;
		}
		call.Params = Params;
		return call;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int type, Object response) {
		// When the base class reports the response as handled, nothing here runs.
		if (super.parseResponse(type, response))
			return true;

		// Both request types expect a SoapObject whose first property carries the result.
		SoapObject soapObject=(SoapObject)response;
		switch (type) {
		case TYPE_GETSALESORDERLISTJSON:
			removeDialog(DIALOG_PROGRESS);
			List<SaleOrder> result = new ArrayList<SaleOrder>();
			Gson gson = new Gson();
			Type lstType = new TypeToken<ArrayList<SaleOrder>>() {}.getType();
			// The first property is an encrypted string that decrypts to a JSON array of
			// SaleOrder.
			String jsonStr = new AESProvider().decrypt(soapObject.getPropertyAsString(0));
			result = gson.fromJson(jsonStr, lstType);
			fillData(result);
			break;
		case TYPE_GETAttachmentDownloadURL:
			if(!TextUtils.isEmpty(soapObject.getProperty(0).toString()))
			{
				String url=soapObject.getProperty(0).toString();
				// Everything before the '?' is kept and the preview query is appended, so
				// "path?x=1" becomes "path?PreViewImage=Y&GUID=", ready for an image GUID.
				PreImageDownPath = url.substring(0,url.indexOf("?"))+"?PreViewImage=Y&GUID=";
			}

			// The order list is requested whether or not a URL came back, which chains the two
			// startup calls.
			getExchangeOrder();
			break;
		default:
			break;
		}
		return true;
	}




	/**
	 * Swaps in the new list, shows its size in the header and asks the adapter to redraw.
	 */
	private void fillData(List<SaleOrder> exchangeOrders) {
		this.exchangeOrders = exchangeOrders;
		intefralExchangeCount.setText("我的订单记录（" + exchangeOrders.size()+ "）");

		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the outer exchangeOrders field directly, so it always shows whatever fillData last
	 * stored.
	 */
	private class  OrderAdapter extends BaseAdapter{
		Context context;
		public OrderAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return (exchangeOrders == null ? 0 : exchangeOrders.size());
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
			OrderViewHolder viewHolder;
			// Recycled rows reuse the views cached in their OrderViewHolder tag instead of
			// searching the layout again.
			if(convertView==null)
			{
				viewHolder = new OrderViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.eshoporder_item, null);
				viewHolder.AcceptDateTV=(TextView)convertView.findViewById(R.id.AcceptDateTV);
				viewHolder.tv_giftcount=(TextView)convertView.findViewById(R.id.tv_giftcount);
				viewHolder.orderStateTV=(TextView) convertView.findViewById(R.id.orderStateTV);
				viewHolder.totalPointsTV=(TextView)convertView.findViewById(R.id.totalPointsTV);
				viewHolder.productList=(ListView)convertView.findViewById(R.id.order_giftlist);
				convertView.setTag(viewHolder);

			}
			else {
				viewHolder = (OrderViewHolder) convertView.getTag();
			}
			SaleOrder exchangeOrder = exchangeOrders.get(position);
			// A new product adapter is built on every getView call, so a recycled row's nested
			// list always shows the current order's items.
			final EShopOrderProductAdapter adapter = new EShopOrderProductAdapter(EShopOrderListActivity.this,
					PreImageDownPath,imageDir,exchangeOrders.get(position).getItems());
			viewHolder.productList.setAdapter(adapter);
			// The total is the sum of price times booked quantity, e.g. items 9.5×2 and 3×1 give
			// 22.0, shown as "22.0元".
			float sumamont=0;
			for(SalesOrderDetail m:exchangeOrder.getItems())
				sumamont=sumamont+m.getPrice()*m.getBookQuantity();
			viewHolder.AcceptDateTV.setText(exchangeOrder.getAcceptDate());
			viewHolder.orderStateTV.setText(exchangeOrder.getStateName()+"");
			viewHolder.totalPointsTV.setText(sumamont+"元");
			viewHolder.tv_giftcount.setText("共"+exchangeOrders.get(position).getItems().size()+"种商品");
			return convertView;
		}

	}

	/**
	 * Caches one row's views and is stored as that row's tag.
	 */
	static class OrderViewHolder {
		TextView AcceptDateTV;
		TextView orderStateTV;
		TextView totalPointsTV;
		TextView tv_giftcount;
		ListView productList;

	}

}
