/*
 * Shows a topic screen fed by a SOAP call: the first article of the reply fills a header image and
 * title, and the other articles fill a list below it. onCreate shows a progress dialog and sends
 * TYPE_GetSpecialArticleJson, the code that getRequestContent turns into a GetSpecialArticleJson
 * call and that parseResponse handles by decrypting the reply with AESProvider and parsing it with
 * Gson into ymtopiclist. fillView draws the header from ymtopiclist, and filllist copies it into
 * secondlist without its first entry for YMadapter to render. Tapping the header opens the first
 * article and tapping a row opens a later one, both in ChildCareTipsDeatilActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ListViewUtility;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class YMTopicsList extends BaseActivity {

	/**
	 * Folder under external storage named by the LOWImagePath resource; list rows load images from
	 * it, while fillView swaps that segment for HDImagePath.
	 */
	private String imageDir;
	private ListView lv_ymtopic;
	private TextView tv_ymtopic;
	private LinearLayout ll_ymtopic;
	private ImageView iv_ymtopic;

	private final static int TYPE_GetSpecialArticleJson = 7;

	/**
	 * Every article from the last good reply, with index 0 as the header; onBackPressed sets it to
	 * null, which is why onResume and onClick test for null.
	 */
	private ArrayList<KBArticle> ymtopiclist = new ArrayList<KBArticle>();
	/**
	 * ymtopiclist without its first entry, read directly by YMadapter, so list position p is
	 * article p+1 of ymtopiclist.
	 */
	private ArrayList<KBArticle> secondlist = new ArrayList<KBArticle>();
	private YMadapter ymadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ym_topic_list);
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GetSpecialArticleJson, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list on return to this screen only once data has arrived, since filllist
		// removes index 0 and would throw on an empty list.
		if (ymtopiclist != null && ymtopiclist.size() > 0) {

			filllist();
		}
	}

	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("雅妈专题");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);

		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);

		lv_ymtopic = (ListView) findViewById(R.id.ym_list);
		tv_ymtopic = (TextView) findViewById(R.id.ym_list_tv);
		tv_ymtopic.setOnClickListener(this);
		ll_ymtopic = (LinearLayout) findViewById(R.id.ym_list_ll);
		ll_ymtopic.setOnClickListener(this);
		iv_ymtopic = (ImageView) findViewById(R.id.ym_list_iv);

		ymadapter = new YMadapter(this);
		lv_ymtopic.setAdapter(ymadapter);
		lv_ymtopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(YMTopicsList.this,
						ChildCareTipsDeatilActivity.class);
				thisIntent
						.putExtra("KBArticleTitle", "雅妈专题");
				// Rows are offset by one from ymtopiclist because filllist dropped the header, so
				// tapping row 0 opens the second article.
				thisIntent.putExtra("KBArticle", secondlist.get(position));
				startActivity(thisIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.ym_list_ll:
		case R.id.ym_list_tv:
			// Before a reply has filled the list, or after it was cleared, a toast is shown
			// instead of opening an article.
			if (ymtopiclist != null && !ymtopiclist.isEmpty()) {
				Intent intent = new Intent(YMTopicsList.this,
						ChildCareTipsDeatilActivity.class);
				intent.putExtra("KBArticleTitle", "雅妈专题");
				intent.putExtra("KBArticle", ymtopiclist.get(0));
				startActivity(intent);
			} else {

				Toast.makeText(this, "获取专题资料失败，请检查网络并返回重试！",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestCode) {
		// The base class gets the first say; only codes it leaves null are built here.
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(requestCode);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		else {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			// Only TYPE_GetSpecialArticleJson sets a Method; any other code gets the endpoint and
			// AuthKey but no Method.
			switch (requestCode) {
			case TYPE_GetSpecialArticleJson:
				remoteProcessCall.Method = "GetSpecialArticleJson";
				break;
			}

			remoteProcessCall.Params = Params;
			return remoteProcessCall;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int requestCode, Object response) {
		// The dialog is closed first so it goes away on every path, including replies the base
		// class consumes; every path then returns true.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestCode, response))
			return true;

		SoapObject object = (SoapObject) response;
		switch (requestCode) {
		case TYPE_GetSpecialArticleJson:
			String strvalue = String.valueOf(object.getProperty(0));
			// The raw string is rejected before decryption when it is empty, the literal text
			// null, or an empty JSON array.
			if (strvalue.equals("null") || TextUtils.isEmpty(strvalue)
					|| strvalue.equals("[]")) {
				showLongToast("信息获取失败");
				return true;
			} else {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<KBArticle>>() {
				}.getType();
				String decvalue = new AESProvider().decrypt(strvalue);
				ymtopiclist = gson.fromJson(decvalue, listType);
				// Checked again after decryption, since Gson returns null for the text null.
				if ("null".equalsIgnoreCase(decvalue) || ymtopiclist == null) {
					showLongToast("信息获取失败");
					return true;
				} else {
					// Example: 1 article fills only the header; 3 articles put article 0 in the
					// header and articles 1 and 2 in the list; an empty array gives a toast.
					if (ymtopiclist != null && ymtopiclist.size() == 1) {
						fillView();
					} else if (ymtopiclist != null && ymtopiclist.size() >= 2) {
						fillView();
						filllist();
					} else {
						showLongToast("信息获取失败");
					}
				}

			}
			break;
		}

		return true;
	}

	// 第一条作为专题头部显示，其余条目放入列表
	private void filllist() {
		// Copying keeps ymtopiclist whole, which onClick and fillView still read at index 0.
		secondlist = new ArrayList<KBArticle>(ymtopiclist);
		secondlist.remove(0);
		// 刷新数据
		ymadapter.notifyDataSetChanged();
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_ymtopic);
	}

	private void fillView() {
		// The header image loads only when the GUID differs from the all-zero GUID; otherwise the
		// view keeps what the layout set.
		if (!ymtopiclist.get(0).getImageGUID()
				.equals("00000000-0000-0000-0000-000000000000")) {
			// Uses the HDImagePath folder and a target width of the screen width in pixels less 20
			// dp converted by dip2px.
			ImageTool.setGifImage(imageDir.replace(
					getResources().getString(R.string.LOWImagePath),
					getResources().getString(R.string.HDImagePath)),
					iv_ymtopic, ymtopiclist.get(0).getImageGUID(), Tools
							.GetMetrics(YMTopicsList.this).widthPixels
							- Tools.dip2px(YMTopicsList.this, 20));
		}

		tv_ymtopic.setText(ymtopiclist.get(0).getTitle().toString().trim());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ymtopiclist = null;
		secondlist = null;
		this.finish();
		System.gc();
	}

	private class YMadapter extends BaseAdapter {

		Context context;

		public YMadapter(Context context) {
			this.context = context;

		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return secondlist == null ? 0 : secondlist.size();
		}

		@Override
		public Object getItem(int position) {

			return secondlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given; with no holder, both child views are looked up
			// again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.favouritkb_item, null);
			}
			final KBArticle kb = secondlist.get(position);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.ymtopic_item_iv);
			TextView tv = (TextView) convertView
					.findViewById(R.id.ymtopic_title);

			// Rows with the all-zero GUID get the company_logo drawable; the others load by GUID
			// from imageDir.
			if (!kb.getImageGUID().equals(
					"00000000-0000-0000-0000-000000000000")) {
				ImageTool.setGifImage(imageDir, iv, kb.getImageGUID());
			} else {
				iv.setImageResource(R.drawable.company_logo);
			}
			tv.setText(kb.getTitle());

			return convertView;
		}

	}
}
