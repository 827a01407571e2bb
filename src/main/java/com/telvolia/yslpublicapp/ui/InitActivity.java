/*
 * Startup screen that chains remote calls, each reply in parseResponse issuing the next request.
 * The chain runs from a version check to an AES key request, then to the splash screen for a newer
 * or first install, or else to an automatic login with the stored user name and password. A
 * successful login saves the AuthKey and fetches the current user and then the member info. Both
 * arrive as AES-encrypted JSON, are parsed with Gson and are stored through util before
 * MainInfoActivity opens with CLEAR_TOP. Missing credentials, a failed login or a null response
 * lead to LoginTypeActicity.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class InitActivity extends InitBaseActivity {

	/**
	 * Set true in onResume and false in onPause, so other code can check whether this screen is in
	 * the foreground.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.telvolia.yslpublicapp.MESSAGE_RECEIVED_ACTION";
	private static final int TYPE_INIT_LOGIN = 2;
	private static final int TYPE_Login_GetCurrentUserJson = 3;
	private String username, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		// Credentials saved by an earlier login; both must be non-empty for the automatic login to
		// run.
		username = util.getStringValue("UserName");
        password = util.getStringValue("Password");
        
        Log.d("dev", "initacitivity login:" + username);
        
        // Starts the request chain; parseResponse moves it forward one type at a time.
        sendRequest(InitActivity.this, TYPE_GETRMAPKVERSION, 0);
        util.setLongValue("LastActiveTime", System.currentTimeMillis());
        
        // Several cached entries are removed at every start.
        util.Remove("ProductS");
      	util.Remove("Member");
      	util.Remove("AMapLocation");
      	util.Remove("OfficialCity");
      	util.Remove("ClientList");
      	util.Remove("CMClient");
	}
	
	private int second=0;
	Timer timer;
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			Message message=new Message();
			message.what=100;
			responseHandler.sendMessage(message);
		}
	};	
	
	private Handler responseHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try{
				second++;
				if(second>5){
					openActivity(LoginTypeActicity.class);
					InitActivity.this.finish();
					timer.cancel();
				}
			}catch(Exception e){
			}
		}
	};	
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class builds the call first; only when it returns null is one built here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		remoteProcessCall = new RemoteProcessCall();
		// For a type not listed below, the returned call has only this empty params map set.
		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_INIT_LOGIN:
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			remoteProcessCall.Method = "LoginEx2";
			params.put("UserName", username);
			AESProvider encryption = new AESProvider();
			// The stored password is encrypted with AESProvider before sending, and DeviceCode
			// comes from tm.getDeviceId().
			params.put("EncryptPassword", encryption.encrypt(password));
			params.put("DeviceCode", tm.getDeviceId());
			break;
		case TYPE_Login_GetCurrentUserJson:
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			remoteProcessCall.Method = "Login_GetCurrentUserJson";
			params.put("AuthKey", AuthKey);
			break;
		case TYPE_INIT_GETMYMEMBERINFO:
		    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
        	remoteProcessCall.Method = "GetMyMemberInfoJson";
        	params.put("AuthKey", AuthKey);
			break;
		default:
			break;
		}
		remoteProcessCall.Params = params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// A null reply for any step opens the login-type screen without finishing this activity.
		if (response==null) {
			openActivity(LoginTypeActicity.class);
		}
		else if (!super.parseResponse(type, response)) {
			SoapObject soap = (SoapObject) response;
			switch (type) {
			case TYPE_GETRMAPKVERSION:
				sendRequest(InitActivity.this, ApplyAESEncryptKey, 0);
				break;
			case ApplyAESEncryptKey:
				// Splash opens when GetLocalVersion exceeds the stored LocalVersion (default 0) or
				// IsFirstOpen is still true (default true). For example, a stored 3 and a local 4
				// opens splash.
				if (GetLocalVersion() > util.getIntValue("LocalVersion", 0) || util.getBooleanValue("IsFirstOpen", true)) {
					openActivity(SplashActivity.class);
				} else {
					if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
						sendRequest(InitActivity.this, TYPE_INIT_LOGIN, 0);
					else
						openActivity(LoginTypeActicity.class);
				}
				break;
			case TYPE_INIT_LOGIN:
				// Property 0 is the status, where "0" means success, and property 1 carries the
				// AuthKey, which is kept in the field and persisted.
				if (soap.getProperty(0).toString().equals("0")) {
					AuthKey = soap.getProperty(1).toString() + "";
					util.setStringValue("AuthKey", AuthKey);
					sendRequest(InitActivity.this, TYPE_Login_GetCurrentUserJson, 0);
				} else {
					removeDialog(DIALOG_PROGRESS);
					openActivity(LoginTypeActicity.class);
					finish();
				}
				break;
			case TYPE_Login_GetCurrentUserJson:
			    UserInfo userInfo = new UserInfo();
			    Gson ugson = new Gson();
			    Type uTypeToken = new TypeToken<UserInfo>() {}.getType();
		    	String resultstr= soap.getProperty(0).toString();
			    // The literal text "null" in property 0 means there is no user: a toast is shown
			    // and the chain stops there.
			    if (!resultstr.equals(null)&&!resultstr.equals("null")) {
			     AESProvider udecryption = new AESProvider();
			     resultstr = udecryption.decrypt(resultstr);
			     userInfo = ugson.fromJson(resultstr, uTypeToken);
			     util.setObjectValue("UserInfo", userInfo);
			     sendRequest(InitActivity.this, TYPE_INIT_GETMYMEMBERINFO, 0);
			    } else 
			    	Toast.makeText(this, "无效的用户，请退出重新登陆", Toast.LENGTH_LONG).show();
				break;
			case TYPE_INIT_GETMYMEMBERINFO:
				removeDialog(DIALOG_PROGRESS);
			    Member member = new Member();
			    Gson gson = new Gson();
			    Type memberType = new TypeToken<Member>(){}.getType();
			    String result = soap.getProperty(0).toString();
			    AESProvider decryption = new AESProvider();
			    // The member JSON arrives AES-encrypted and must be decrypted before Gson parses
			    // it into Member.
			    result = decryption.decrypt(result);
			    member = gson.fromJson(result, memberType);
			    util.setObjectValue("Member", member);
			    
			    Intent intent_init = new Intent(this, MainInfoActivity.class);
			    // CLEAR_TOP makes the main screen the top of the task; this activity finishes
			    // right after.
			    intent_init.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_init);
				removeDialog(DIALOG_PROGRESS);
				finish();
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// The push and analytics SDKs get matching resume and pause calls, and onPageStart here
		// pairs with onPageEnd in onPause under the same "init" page name.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("init"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("init"); //统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave directly; Tools.ShowFinishMessage is called with an
		// exit-confirmation message instead.
		Tools.ShowFinishMessage(this, "请确认是否退出应用？");
	}
}
