package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeTypeActivity extends BaseActivity {

	private final static int TYPE_GETNEWNOTICELISTBYCATALOG10 = 1, TYPE_GETNEWNOTICELISTBYCATALOG20 = 2,
			TYPE_GETNEWNOTICELISTBYCATALOG30 = 3, TYPE_GETNEWNOTICELISTBYCATALOG40 = 4,TYPE_GETNEWNOTICELISTBYCATALOG50=5;
	private Button bt_messageCount, bt_groupmessageCount, bt_knowledgeCount, bt_spmessageCount, bt_ExhibitionCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticetype);
		initView();
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG10, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG20, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG30, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG40, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG50, 0);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bt_messageCount.setVisibility(View.GONE);
		bt_knowledgeCount.setVisibility(View.GONE);
		bt_spmessageCount.setVisibility(View.GONE);
		bt_groupmessageCount.setVisibility(View.GONE);
		bt_ExhibitionCount.setVisibility(View.GONE);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG10, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG20, 0);
		sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG30, 0);
		 sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG40, 0);
		 sendRequest(this, TYPE_GETNEWNOTICELISTBYCATALOG50, 0);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("我的信息");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);

		bt_messageCount = (Button) findViewById(R.id.bt_messageCount);
		bt_groupmessageCount = (Button) findViewById(R.id.bt_groupmessageCount);
		bt_knowledgeCount = (Button) findViewById(R.id.bt_knowledgeCount);
		bt_spmessageCount = (Button) findViewById(R.id.bt_spmessageCount);
		bt_ExhibitionCount = (Button) findViewById(R.id.bt_ExhibitionCount);

		findViewById(R.id.ll_groupmessage).setOnClickListener(this);
		findViewById(R.id.ll_message).setOnClickListener(this);
		findViewById(R.id.ll_knowledge).setOnClickListener(this);
		findViewById(R.id.ll_spmessage).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.ll_Exhibition).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.ll_groupmessage:
			bundle.putInt("Type", 40);
			openActivity(NT_NoticeListBaseHttpActivity.class, bundle);
			break;
		case R.id.ll_message:
			bundle.putInt("Type", 1);
			openActivity(NT_NoticeListBaseHttpActivity.class, bundle);
			break;
		case R.id.ll_knowledge:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("Type", 20);
			openActivity(NT_NoticeListBaseHttpActivity.class, bundle2);
			break;
		case R.id.ll_spmessage:
			Bundle bundle3 = new Bundle();
			bundle3.putInt("Type", 30);
			openActivity(NT_NoticeListBaseHttpActivity.class, bundle3);
			break;
		case R.id.ll_Exhibition:
			Bundle bundle4 = new Bundle();
			bundle4.putInt("Type", 48);
			openActivity(NT_NoticeListBaseHttpActivity.class, bundle4);
			break;
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		final String NAMESPACE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = NAMESPACE;
		remoteProcessCall.Method = "GetNewNoticeListByCatalog";

		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_GETNEWNOTICELISTBYCATALOG10:
			Params.put("Catalog", 1);
			break;
		case TYPE_GETNEWNOTICELISTBYCATALOG20:
			Params.put("Catalog", 20);
			break;
		case TYPE_GETNEWNOTICELISTBYCATALOG30:
			Params.put("Catalog", 30);
			break;
		case TYPE_GETNEWNOTICELISTBYCATALOG40:
			Params.put("Catalog", 40);
			break;
		case TYPE_GETNEWNOTICELISTBYCATALOG50:
			Params.put("Catalog", 48);
			break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		try {
			removeDialog(DIALOG_PROGRESS);
			if (!super.parseResponse(type, response)) {
				SoapObject soapObject = (SoapObject) response;
				String result = soapObject.getPropertyAsString(0);
				int resultNum = Integer.parseInt(result);
				if (resultNum > 0) {
					switch (type) {
					case TYPE_GETNEWNOTICELISTBYCATALOG10:
						bt_messageCount.setText(result);
						bt_messageCount.setVisibility(View.VISIBLE);
						break;
					case TYPE_GETNEWNOTICELISTBYCATALOG20:
						bt_knowledgeCount.setText(result);
						bt_knowledgeCount.setVisibility(View.VISIBLE);
						break;
					case TYPE_GETNEWNOTICELISTBYCATALOG30:
						bt_spmessageCount.setText(result);
						bt_spmessageCount.setVisibility(View.VISIBLE);
						break;
					case TYPE_GETNEWNOTICELISTBYCATALOG40:
						bt_groupmessageCount.setText(result);
						bt_groupmessageCount.setVisibility(View.VISIBLE);
						break;
					case TYPE_GETNEWNOTICELISTBYCATALOG50:
						bt_ExhibitionCount.setText(result);
						bt_ExhibitionCount.setVisibility(View.VISIBLE);
						break;
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFirst", true);
		openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
	}
}
