/*
 * Settings screen offering about, contact, password change, feedback and login actions. onStart
 * checks the session on every start and sends the user to login when AuthKey is empty, and onClick
 * routes each button. getRequestContent and parseResponse form a logout call. On success, that
 * call clears the stored user name, the key and the cached RSA keys, then returns to login.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private static final int TYPE_LOGOUT = 2;
	private Button funBtn;
	private LinearLayout rightFunLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
	
		iniView();
	}

	/**
	 * Runs on every start, not only on creation, so coming back here without a key prompts for
	 * login again.
	 */
	protected void onStart() {
		super.onStart();
		if (TextUtils.isEmpty(AuthKey)) {
			// The right-hand area is shown only when logged out; INVISIBLE hides it but keeps its
			// layout space.
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			toLogin();
		} else {
			rightFunLL.setVisibility(View.INVISIBLE);
		}
		
	}

	private void iniView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);

		TextView headView = (TextView) findViewById(R.id.txtTitle);
		headView.setText("更多");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.contactBtn).setOnClickListener(this);
		findViewById(R.id.modifypwBtn).setOnClickListener(this);
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		findViewById(R.id.ll_opinion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutBtn:
			openActivity(AboutListActivity.class);
			break;
		case R.id.contactBtn:
			// ACTION_DIAL only fills in the dialer and the user still places the call, so no call
			// permission is needed.
			Intent intent1 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:4000000000"));
			startActivity(intent1);
			break;
			case R.id.modifypwBtn:
				// Password change does nothing, silently, when there is no AuthKey.
				if (!TextUtils.isEmpty(AuthKey)) {
					Intent intent2 = new Intent();
					intent2.setClass(this, PassWordModifyActivity.class);
					startActivity(intent2);
				}
				break;
		case R.id.ll_opinion:
			openActivity(FeedCommentActivity.class);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			Intent intent3 = new Intent(this, LoginBaseActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent( int type) {
		// TYPE_LOGOUT is built here only when the base class returns null for it.
		RemoteProcessCall request = super.getRequestContent(type);;
		if (request == null) {
			switch (type) {
				case TYPE_LOGOUT:
					request = new RemoteProcessCall();
					request.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
					request.Method = "Logout";
					Map<String, Object> Params = new HashMap<String, Object>();
					Params.put("AuthKey", AuthKey);
					request.Params = Params;
					break;
				default:
					break;
			}
		}
		return request;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if(!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
				case TYPE_LOGOUT:
					// Only code 0 is acted on; any other code leaves the stored session untouched.
					int rerultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
					switch (rerultCode) {
						case 0:
							// The stored values are cleared before opening login, and finishing
							// removes this screen from the back stack.
							util.setStringValue("UserName", "");
							util.setStringValue("AuthKey", "");
							MCApplication.getInstance().rsakeys = null;

							openActivity(LoginBaseActivity.class);
							finish();
							break;
					}
					break;

				default:
					break;
			}
		}
		return true;
	}
}
