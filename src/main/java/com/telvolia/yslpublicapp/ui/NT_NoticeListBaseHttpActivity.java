package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Notice;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeListBaseHttpActivity extends BaseActivity {

	private final static int TYPE_GETNOTICELISTBYCATALOGJSON = 1;
	private ListView listnotice;
	private int NTtype = 0;
	ArrayList<Notice> noticelist;
	SimpleAdapter adapter;
	private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nt_noticelist);
		NTtype = this.getIntent().getIntExtra("Type", 1);
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);
		initView();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.txtTitle);
		switch (NTtype) {
		case 1:
			textView.setText("商城公告");
			break;
		case 20:
			textView.setText("亲子活动");
			break;
		case 30:
			textView.setText("促销信息");
			break;
		case 40:
			textView.setText("集团新闻");
			break;
		case 48:
			textView.setText("会展活动");
			break;
		}
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
		listnotice = (ListView) findViewById(R.id.lv_notice);
		listnotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				adapter.notifyDataSetChanged();
				if (NTtype == 48) {
					Intent thisIntent = new Intent(NT_NoticeListBaseHttpActivity.this,
							NT_ExhibitionDetailBaseHttpActivity.class);
					thisIntent.putExtra("notice", noticelist.get(position));
					startActivity(thisIntent);
					noticelist.get(position).setHasRead(true);
					return;
				} else {
					Intent thisIntent = new Intent(NT_NoticeListBaseHttpActivity.this,
							NT_NoticeDetailBaseHttpActivity.class);
					thisIntent.putExtra("notice", noticelist.get(position));
					startActivity(thisIntent);
					noticelist.get(position).setHasRead(true);
				}
			}
		});
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETNOTICELISTBYCATALOGJSON, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_GETNOTICELISTBYCATALOGJSON:
			remoteProcessCall.Method = "GetNoticeListByCatalogJson";
			Params.put("Catalog", NTtype);
			break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GETNOTICELISTBYCATALOGJSON:
				Gson gson = new Gson();
				Type typeToken = new TypeToken<ArrayList<Notice>>() {
				}.getType();
				String Aesvalue = soapObject.getProperty(0).toString();

				Aesvalue = new AESProvider().decrypt(Aesvalue);
				ArrayList<Notice> noticelist = gson.fromJson(Aesvalue, typeToken);
				BindList(noticelist);
				break;
			}
		}
		return true;
	}

	private void BindList(ArrayList<Notice> _noticelist) {
		if (_noticelist != null) {
			noticelist = new ArrayList<Notice>();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Notice m : _noticelist) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Topic", m.getTopic());
				map.put("KeyWord", m.getKeyWord());
				map.put("InsertTime", m.getInsertTime());
				list.add(map);
				noticelist.add(m);
			}
			adapter = new SimpleAdapter(this, list, R.layout.noticeitem, new String[] { "Topic", "KeyWord",
					"InsertTime" }, new int[] { R.id.txt_Topic, R.id.txt_KeyWord, R.id.txt_InsertTime }) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (!noticelist.get(position).getHasRead()) {
						((ImageView) view.findViewById(R.id.iv_message)).setImageResource(R.drawable.weidu1);
					}
					if (noticelist.get(position).getHasRead()) {
						((ImageView) view.findViewById(R.id.iv_message)).setImageResource(R.drawable.yidu);
					}
					ImageView iv = (ImageView) view.findViewById(R.id.item_iv);
					iv.setVisibility(View.VISIBLE);
					if (!noticelist.get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
						ImageTool.setGifImage(imageDir, iv, noticelist.get(position).getImageGUID());
					} else {
						iv.setVisibility(View.GONE);
					}
					return view;
				}
			};
			listnotice.setAdapter(adapter);
		}
	}
}
