/*
 * Screen that lets a member pick a start and end date and lists the points changes in that range.
 * Two Calendars hold the chosen dates, and each date button's text is kept in step with its
 * Calendar by the picker listeners. doSearch validates the range and copies the button text into
 * fields. The request built from those fields returns an encrypted JSON array, which is decoded
 * into the list the adapter reads. Dialog creation and refresh go through onCreateDialog and
 * onPrepareDialog by id.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.MemberPointsChangeDetail;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AssociatorIntegralDetailActivity extends BaseActivity{

	/**
	 * These ids are handled locally in onCreateDialog and onPrepareDialog; any other id falls
	 * through to the base class.
	 */
	private static final int START_DATE_DIALOG_ID = 3;
	private static final int END_DATE_DIALOG_ID = 4;
	private static final int TYPE_GETPOINTSCHANGEDETAIL = 0;
	
	private Button startDataBtn;
	private Button endDataBtn;
	private Button searchBtn;
	private String startDataStr;
	private String endDataStr;
	private ListView integralDetailList;
	/**
	 * The same pattern formats the button text and the BeginDate and EndDate values sent to the
	 * server.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar mStartCalendar;
	private Calendar mEndCalendar;
	
	private MemberPointsAdapter memberPointsAdapter;
	
	/**
	 * Null until the first response; getCount treats null as empty.
	 */
	private ArrayList<MemberPointsChangeDetail> memberPointsChangeDetailList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associatorintegraldetail);
		initView();
		
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		
		String dataString = sdf.format(mEndCalendar.getTime());
		// The default range ends today and starts three months earlier. Calendar clamps the day,
		// so day 31 becomes day 30 when the earlier month has only 30 days.
		mStartCalendar.add(Calendar.MONTH, -3);
		
		startDataBtn.setText(sdf.format(mStartCalendar.getTime()));
		endDataBtn.setText(dataString);
		
		setbottombarCheck(3);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("积分明细");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
		
		startDataBtn = (Button) findViewById(R.id.startDataBtn);
		endDataBtn = (Button) findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.bt_search);
		
		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		integralDetailList = (ListView) findViewById(R.id.integralDetailList);
		// The adapter is attached before any data exists, so the list shows 0 rows until a search
		// returns.
		memberPointsAdapter = new MemberPointsAdapter(this);
		
		integralDetailList.setAdapter(memberPointsAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.startDataBtn:
			showDialog(START_DATE_DIALOG_ID);
			break;
		case R.id.endDataBtn:
			showDialog(END_DATE_DIALOG_ID);
			break;
		case R.id.bt_search:
			doSearch();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * 设置日期
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Updating the Calendar and the button together keeps doSearch's comparison and the
			// sent text in agreement.
			mStartCalendar.set(Calendar.YEAR, year);
			mStartCalendar.set(Calendar.MONTH, monthOfYear);
			mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(dataString.toString());
		}
	};
	
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mEndCalendar.set(Calendar.YEAR, year);
			mEndCalendar.set(Calendar.MONTH, monthOfYear);
			mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(dataString.toString());
		}
	};

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		switch (id) {
		case START_DATE_DIALOG_ID:
			// showDialog creates each picker only once per id, so the initial date here is used
			// only the first time.
			dialog = new DatePickerDialog(this,
					mStartDateSetListener,
					mStartCalendar.get(Calendar.YEAR),
					mStartCalendar.get(Calendar.MONTH),
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this,
					mEndDateSetListener,
					mEndCalendar.get(Calendar.YEAR),
					mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * 更新日期
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		switch (id) {
		// On every later showing, the cached picker is reset to the Calendar's current date.
		case START_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mStartCalendar.get(Calendar.YEAR),
					mStartCalendar.get(Calendar.MONTH),
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mEndCalendar.get(Calendar.YEAR),
					mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;

		default:
			break;
		}
	}
	
	/**
	 * The date strings are copied into fields here because getPointsChangeDetail reads them later,
	 * when the base class builds the request.
	 */
	private void doSearch(){
		startDataStr = startDataBtn.getText().toString();
		endDataStr = endDataBtn.getText().toString();
		if (TextUtils.isEmpty(startDataStr)) {
			Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(endDataStr)) {
			Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
		}
		else if (mEndCalendar.getTimeInMillis()<mStartCalendar.getTimeInMillis()) {
			Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
		}else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETPOINTSCHANGEDETAIL, 0);
		}
		
	}
	@Override
	public RemoteProcessCall getRequestContent(int type){
		// The base class gets the first chance to build the call; only a null result falls through
		// to the local switch.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_GETPOINTSCHANGEDETAIL:
				remoteProcessCall = getPointsChangeDetail();
				break;

			default:
				break;
			}
		}
		return remoteProcessCall;
	}
	
	private RemoteProcessCall getPointsChangeDetail(){
		RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
		remoteProcessCall.Method = "GetPointsChangeDetailJson";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		Params.put("BeginDate", startDataStr);
		Params.put("EndDate", endDataStr);
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response){
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GETPOINTSCHANGEDETAIL:
				memberPointsChangeDetailList = new ArrayList<MemberPointsChangeDetail>();
				Gson gson = new Gson();
				Type typeToken = new TypeToken<ArrayList<MemberPointsChangeDetail>>(){}.getType();
				
				// The first property is decrypted and parsed by Gson into a fresh list that
				// replaces the previous results.
				memberPointsChangeDetailList=gson.fromJson(new AESProvider().decrypt(soapObject.getPropertyAsString(0)),typeToken);
				// runOnUiThread runs the refresh right away if already on the UI thread, and
				// otherwise posts it there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						memberPointsAdapter.notifyDataSetChanged();
					}
				});
				
				break;

			default:
				break;
			}
		}
		return true;
	}
	
	class MemberPointsAdapter extends BaseAdapter{
		Context context;
		public MemberPointsAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// A null list counts as 0 rows, so the ListView is safe to draw before any search.
			return memberPointsChangeDetailList == null?0:memberPointsChangeDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberPointsChangeDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and stores the looked-up views in the tag; recycled
			// rows reuse them from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.associatorintegraldetailitem, null);
				holder.changeTime = (TextView) convertView.findViewById(R.id.changeTime);
				holder.flag = (TextView) convertView.findViewById(R.id.flag);
				holder.points = (TextView) convertView.findViewById(R.id.points);
				holder.points2 = (TextView) convertView.findViewById(R.id.points2);
				holder.product = (TextView) convertView.findViewById(R.id.product);
				holder.tv_ExpiryDate = (TextView)convertView.findViewById(R.id.tv_ExpiryDate);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			MemberPointsChangeDetail mpcd = memberPointsChangeDetailList.get(position);
			holder.changeTime.setText(mpcd.getChangeTime());
			// Both point fields get the same text; only one of them is left visible below.
			holder.points.setText(mpcd.getPoints()+"分");
			holder.points2.setText(mpcd.getPoints()+"分");
			holder.flag.setText(mpcd.getSourceName());
			if (!TextUtils.isEmpty(mpcd.getExpiryDate())) {
				holder.tv_ExpiryDate.setText("积分有效期:"+mpcd.getExpiryDate());
			}
			else {
				holder.tv_ExpiryDate.setVisibility(View.GONE);
			}
			holder.tv_ExpiryDate.setVisibility(View.GONE);
			// An empty product shows points2 and hides points, and the product line falls back to
			// the remark text. A non-empty product does the opposite and shows the product itself.
			holder.points2.setVisibility(mpcd.getProduct().equals("")?View.VISIBLE:View.GONE);
			holder.points.setVisibility(holder.points2.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			holder.product.setText(mpcd.getProduct().equals("")?mpcd.getRemark():mpcd.getProduct());
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView product;
		TextView changeTime;
		TextView points;
		TextView points2;
		TextView flag;
		TextView tv_ExpiryDate;
	}
}
