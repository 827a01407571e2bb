package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Tools;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 首页: every login ends here. It opens the feature screens with isMain, so that they come back here.
 */
public class MainInfoActivity extends BaseActivity {
	private static final int TYPE_GETATTACHMENTDOWNLOADURL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maininfo);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.app_name);
		int[] ids = { R.id.bt_integralshop, R.id.bt_recharge, R.id.bt_childcare, R.id.bt_topics, R.id.bt_message,
				R.id.bt_eshop, R.id.bt_login, R.id.bt_register, R.id.bt_profile };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		UserInfo userinfo = (UserInfo) util.GetObjectValue("UserInfo");
		boolean anonymous = userinfo == null || userinfo.getIsAnonymous();
		findViewById(R.id.bt_login).setVisibility(anonymous ? View.VISIBLE : View.GONE);
		findViewById(R.id.bt_register).setVisibility(anonymous ? View.VISIBLE : View.GONE);
		String curTab = getIntent().getStringExtra("curTab");
		if (curTab != null && !curTab.equals("tab0")) {
			Bundle bundle = new Bundle();
			bundle.putString("curTab", curTab);
			openActivity(MainTabActivity.class, bundle);
		}
		if (MCApplication.getInstance().serverVersion == 0)
			sendRequest(this, TYPE_GETRMAPKVERSION, 0);
		if (MCApplication.getInstance().DownLoadUrl == null)
			sendRequest(this, TYPE_GETATTACHMENTDOWNLOADURL, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall call = super.getRequestContent(type);
		if (type == TYPE_GETATTACHMENTDOWNLOADURL) {
			call = new RemoteProcessCall();
			call.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			call.Method = "GetAttachmentDownloadURL";
			call.Params = new HashMap<String, Object>();
			call.Params.put("Guid", "");
		}
		return call;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// the images by GUID (MCSWebDownLoadProvider) are fetched from this URL
		if (!super.parseResponse(type, response) && type == TYPE_GETATTACHMENTDOWNLOADURL)
			MCApplication.getInstance().DownLoadUrl = ((SoapObject) response).getProperty(0).toString();
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMain", true);
		switch (v.getId()) {
		case R.id.bt_integralshop:
			openActivity(IntefralExchangeDirActivity.class, bundle);
			break;
		case R.id.bt_recharge:
			openActivity(IntefralRechargeActivity.class, bundle);
			break;
		case R.id.bt_childcare:
			openActivity(ChildCareTipsActivity.class, bundle);
			break;
		case R.id.bt_topics:
			openActivity(YMTopics.class, bundle);
			break;
		case R.id.bt_message:
			bundle.putString("curTab", "tab1");
			openActivity(MainTabActivity.class, bundle);
			break;
		case R.id.bt_eshop:
			openActivity(ClientMainBaseActivity.class);
			break;
		case R.id.bt_login:
			openActivity(LoginBaseActivity.class, bundle);
			break;
		case R.id.bt_register:
			openActivity(RegisterActivity.class, bundle);
			break;
		case R.id.bt_profile:
			if (!isLimit(v))
				openActivity(AssociatorInfoActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Tools.ShowFinishMessage(this, "请确认是否退出应用？");
	}
}
