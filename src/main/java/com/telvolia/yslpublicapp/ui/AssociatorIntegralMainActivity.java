/*
 * Shows the signed-in member's points. On every start it checks the login key and the cached
 * member, then sends the user to login or to the member-info screen, or fires one points request.
 * The base class's sendRequest calls back getRequestContent to build the SOAP call and
 * parseResponse to handle the reply. The reply is decrypted, parsed into MemberPointsInfo and
 * shown beside the member's name and phone.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.MemberPointsInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AssociatorIntegralMainActivity extends BaseActivity {

	/**
	 * Request code that links sendRequest to the matching branches of getRequestContent and
	 * parseResponse.
	 */
	private static final int TYPE_GETPOINTSINFO = 0;// 获取个人持有积分信息

	private TextView userName, userPhone, integralRemainder, accumulativeIntegral, accumulativeExchange,
			willExpireIntegral;
	private Button intagralRecharge, showIntagralDetail;
	private Button funBtn;
	private LinearLayout rightFunLL;

	/**
	 * Read once in onCreate from util's stored "Member" value; onStart and parseResponse both rely
	 * on it.
	 */
	private Member member;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associatorintegralmain);
		member = (Member) util.GetObjectValue("Member");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from login or the info screen repeats these checks;
		// the login button row is shown only while a login is needed.
		if (TextUtils.isEmpty(AuthKey)) {
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			toLogin();
		} else {
			rightFunLL.setVisibility(View.GONE);
			// A key without a cached member clears the stored user name and key before sending the
			// user to log in again.
			if (member == null) {
				// 清理登录信息
				util.setStringValue("UserName", "");
				util.setStringValue("AuthKey", "");
				Toast.makeText(this, "请重新登录！", Toast.LENGTH_LONG).show();
				rightFunLL.setVisibility(View.VISIBLE);
				toLogin();
			} else if (member.getCRMID()<=0) {
				Toast.makeText(this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
				Intent thisIntent = new Intent(this, AssociatorInfoActivity.class);
				thisIntent.putExtra("isFrst", true);
				startActivity(thisIntent);
			} else {
				getAssociatorIntegral();
			}
		}
	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		((TextView) findViewById(R.id.txtTitle)).setText("积分明细");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		intagralRecharge = (Button) findViewById(R.id.intagralRecharge);
		showIntagralDetail = (Button) findViewById(R.id.showIntagralDetail);
		intagralRecharge.setOnClickListener(this);
		showIntagralDetail.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.userName);
		userPhone = (TextView) findViewById(R.id.userPhone);
		integralRemainder = (TextView) findViewById(R.id.integralRemainder);
		accumulativeIntegral = (TextView) findViewById(R.id.accumulativeIntegral);
		accumulativeExchange = (TextView) findViewById(R.id.accumulativeExchange);
		willExpireIntegral = (TextView) findViewById(R.id.willExpireIntegral);
	}

	private void getAssociatorIntegral() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETPOINTSINFO, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class builds the call first; this class fills in the points request only when
		// that returns null, and unknown codes stay null.
		RemoteProcessCall rpc = super.getRequestContent(requestType);
		if (rpc == null) {
			switch (requestType) {
			case TYPE_GETPOINTSINFO:
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				rpc.Method = "GetPointsInfoJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				rpc.Params = params;
				break;
			default:
				break;
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int requestCode, Object response) {
		// Dismissed first so the dialog closes even when the base class consumes the response.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestCode, response))
			return true;
		SoapObject result = (SoapObject) response;
		switch (requestCode) {
		case TYPE_GETPOINTSINFO:
			Gson gson = new Gson();
			Type type = new TypeToken<MemberPointsInfo>() {
			}.getType();
			AESProvider aesProvider = new AESProvider();
			// The first SOAP property holds an encrypted JSON string, decrypted before Gson parses
			// it.
			String returnStr = aesProvider.decrypt(result.getPropertyAsString(0));
			MemberPointsInfo mpi = gson.fromJson(returnStr, type);
			// StringBuilder.append turns each value into text, so setText always gets a string
			// rather than an int it would read as a resource ID.
			integralRemainder.setText(new StringBuilder().append(mpi.getBalancePoints()).toString());
			accumulativeIntegral.setText(new StringBuilder().append(mpi.getTotalAddUpPoints()).toString());
			accumulativeExchange.setText(new StringBuilder().append(mpi.getTotalExchangePoints()).toString());
			willExpireIntegral.setText(new StringBuilder().append(mpi.getWillExpirePoints()).toString());
			userName.setText(member.getRealName());
			userPhone.setText(member.getMobile());
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent thisIntent = null;
		switch (v.getId()) {
		case R.id.intagralRecharge:
			// Both navigation buttons do nothing without a login key.
			if (!TextUtils.isEmpty(AuthKey)) {
				thisIntent = new Intent(this, IntefralRechargeActivity.class);
				startActivity(thisIntent);
			}
			break;
		case R.id.showIntagralDetail:
			if (!TextUtils.isEmpty(AuthKey)) {
				thisIntent = new Intent(this, AssociatorIntegralDetailActivity.class);
				startActivity(thisIntent);
			}
			break;
		case R.id.navBack:// 返回直接跳主界面
			// Title-bar back opens the main tabs with FLAG_ACTIVITY_CLEAR_TOP and isFirst set, the
			// same as the system back key.
			Bundle data = new Bundle();
			data.putBoolean("isFirst", true);
			openActivity(MainTabActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
			break;
		case R.id.funBtn:
			toLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so this screen is not simply popped.
		Bundle data = new Bundle();
		data.putBoolean("isFirst", true);
		openActivity(MainTabActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
	}
}
