package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.util.Tools;

/**
 * 首页: every login ends here. It opens the feature screens with isMain, so that they come back here.
 */
public class MainInfoActivity extends BaseActivity {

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
			openActivity(AssociatorInfoActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Tools.ShowFinishMessage(this, "请确认是否退出应用？");
	}
}
