/*
 * Drives the third-party sign-in screen: tapping the WeChat, Weibo or QQ button records a platform
 * code in the application object and starts ShareSDK authorization, whose callbacks come back
 * through UIHandler to handleMessage. A successful authorization calls login, which stores the
 * third-party user id and name in fields that getRequestContent later puts into the request.
 * parseResponse then chains the calls: fetch the AES key if it is missing, ThirdOpenAccountLogin,
 * Login_GetCurrentUserJson, and for non-anonymous users GetMyMemberInfoJson. Each result is stored
 * through util before MainInfoActivity opens and this screen finishes. The other two buttons open
 * the password login and register screens.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.ExtParams;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Tools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LoginTypeActicity extends InitBaseActivity implements Handler.Callback,PlatformActionListener
{    
    private String userID;
    private String userName;
    /**
     * Filled by handleMessage from the message with what 1 that onComplete posts.
     */
    private HashMap<String, Object> userinfoMap;
	/**
	 * Request type codes shared by getRequestContent and parseResponse, alongside the base class's
	 * own types such as ApplyAESEncryptKey.
	 */
	private static final int TYPE_ThirdOpenAccountLogin = 30;  
	private static final int TYPE_UserBindThirdAccount=  31;
	private static final int TYPE_UserUnBindThirdAccount=32;   
	private static final int TYPE_Login_GetCurrentUserJson = 33;
	private static final int TYPE_GetBindThirdUserAccountJson = 34;
	private static final int TYPE_INIT_GETMYMEMBERINFO = 35;
	private Handler handler;
	/**
	 * Device and app details collected in initView and sent as JSON in the ExtParams field of the
	 * third-party login request.
	 */
	private ExtParams extparm=new ExtParams();	
	private String localVersionName="";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_type);
        // ShareSDK has to be initialized before the click listener calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);        
        handler = new Handler(this);
        initView();
        // Runs on every creation of this screen, saving the current version and clearing the
        // first-open flag.
        util.setIntValue("LocalVersion", GetLocalVersion());
        util.setBooleanValue("IsFirstOpen", false);
    }

    private void initView()
    {
        findViewById(R.id.bt_weixin).setOnClickListener(clicklistener);
        findViewById(R.id.bt_sina).setOnClickListener(clicklistener);
        findViewById(R.id.bt_qq).setOnClickListener(clicklistener);
        findViewById(R.id.ll_register).setOnClickListener(clicklistener);
        findViewById(R.id.ll_login).setOnClickListener(clicklistener);    
        
        // If the package lookup or any later call throws, the exception is ignored and the
        // remaining ExtParams fields stay unset.
        try
		{
			PackageInfo packInfo = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// The integer versionCode is stored as its decimal string, so 27 becomes "27".
			extparm.setAppVersion(new StringBuilder().append(packInfo.versionCode).toString());
			extparm.setDeviceMOdel(Build.MODEL);
			extparm.setOSVersion(Build.VERSION.RELEASE);
			extparm.setNetworkType(Tools.getNetType(this));
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			
		}catch(Exception ee){
			
		}
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back shows an exit confirmation instead of closing this screen directly.
    	Tools.ShowFinishMessage(this, "请确认是否退出应用？");
    }
    private View.OnClickListener clicklistener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ll_login:
                    // Reuses the incoming intent, so any extras this screen was started with pass
                    // on to LoginBaseActivity.
                    Intent i = getIntent();
                    i.setClass(LoginTypeActicity.this, LoginBaseActivity.class);
                    startActivity(i);
                    break;
                case R.id.ll_register:
                    Intent thisIntent = new Intent(LoginTypeActicity.this, RegisterActivity.class);
                    startActivity(thisIntent);
                    break;
                case R.id.bt_weixin:
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    // PlatInt is later sent as AccountClassify in the login request: 1 for WeChat,
                    // 2 for Sina Weibo, 4 for QQ.
                    MCApplication.getInstance().PlatInt = 1;
        			authorize(wechat);
                    break;
                case R.id.bt_sina:
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    MCApplication.getInstance().PlatInt = 2;
                    authorize(sina);
                    break;
                case R.id.bt_qq:
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    MCApplication.getInstance().PlatInt = 4;
        			authorize(qq);
                    break;
            }
        }
    };

	
    private void authorize(Platform plat){
		if(plat == null){
			return;
		}		 
		// When the platform already holds a valid token with a non-empty user id, the stored name
		// and id go straight to login and no authorization UI is shown.
		if(plat.isValid()){
			String userId = plat.getDb().getUserId();
			if(!TextUtils.isEmpty(userId)){
				login(plat.getDb().getUserName(),userId,null);
				return;
			}			 
		}
		// Otherwise this activity becomes the listener, and showUser(null) ends in exactly one of
		// onComplete, onError or onCancel.
		plat.setPlatformActionListener(this); 
		plat.SSOSetting(false);
		plat.showUser(null);
	}	

	private void login(String plat_name, String userId, HashMap<String, Object> userinfomap) {
		userID = userId;
		userName = plat_name;
		// The progress dialog opened here stays up until a terminal branch of parseResponse
		// removes it.
		showProgress(null, "正在登录，请稍等...", null, null, false);
		// The application must hold both the RSA keys and the AES key; if either is missing,
		// ApplyAESEncryptKey is sent first and parseResponse follows it with the login request.
		if (MCApplication.getInstance().rsakeys != null && MCApplication.getInstance().CryptAESKey != null) {
			sendRequest(LoginTypeActicity.this, TYPE_ThirdOpenAccountLogin, 0);
		} else {
			// fetch the encryption keys first
			sendRequest(LoginTypeActicity.this, ApplyAESEncryptKey, 0);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		System.out.print(res);
		// Two messages are posted: the first (arg1 1, platform in obj) leads to login, the second
		// (what 1, profile map in obj) only stores the map.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		Message cmsg = new Message();
        cmsg.what = 1;
        cmsg.obj = res;
        UIHandler.sendMessage(cmsg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// arg1 2 marks failure, which handleMessage reports only with a toast.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 3 marks cancellation, which is also reported only with a toast.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// 筛选回调次数
        switch (msg.what) {
            case 1:
                // 成功获得用户信息
                 userinfoMap = (HashMap<String, Object>) msg.obj;
                return false;
        }
		Platform plat = (Platform) msg.obj;
		// The returned string is discarded.
		BaseActivity.actionToString(msg.arg2);
		
		switch (msg.arg1) {
		case 1: {
			String plat_name;
			// Wechat and SinaWeibo get fixed display names; any other platform, such as QQ, is
			// shown by its raw platform name.
			if(plat.getName().equals("Wechat")){
				plat_name ="微信";
			}else if(plat.getName().equals("SinaWeibo")){
				plat_name ="新浪微博";
			}else{
				plat_name = plat.getName();
			}
			showLongToast(plat_name+"授权成功！");
             // The token's user id and name from the platform database become ThirdUserID and
             // NickName in the login request.
             userID = plat.getDb().getUserId();
             userName = plat.getDb().getUserName();
			 login(plat.getDb().getUserName(),plat.getDb().getUserId(),userinfoMap);			   
		}
			break;
		case 2: {
			String plat_name;
			if(plat.getName().equals("Wechat")){
				plat_name ="微信";
			}else if(plat.getName().equals("SinaWeibo")){
				plat_name ="新浪微博";
			}else{
				plat_name = plat.getName();
			}
			showLongToast(plat_name+"授权失败,请重试！");
			
		}
			break;
		case 3: {
			String plat_name;
			if(plat.getName().equals("Wechat")){
				plat_name ="微信";
			}else if(plat.getName().equals("SinaWeibo")){
				plat_name ="新浪微博";
			}else{
				plat_name = plat.getName();
			}
			showLongToast(plat_name+"取消授权！");
		}
			break;
		}

		return false;
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type)
	{
		// The base class builds the requests for its own types, such as ApplyAESEncryptKey; only
		// types for which it returns null are built here.
		RemoteProcessCall baseCall = super.getRequestContent(type);
		if (baseCall != null)
			return baseCall;

		RemoteProcessCall call = new RemoteProcessCall();
		// Default endpoint for the login calls; the member-info case switches REMOTE to the member
		// service.
		call.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
		Map<String, Object> params = new HashMap<String, Object>();

		// A type not listed leaves Method unset and sends an empty parameter map.
		switch (type)
		{
			case TYPE_ThirdOpenAccountLogin:
				call.Method = "ThirdOpenAccountLogin";
				params.put("AccountClassify", MCApplication.getInstance().PlatInt);
				params.put("ThirdUserID", userID);
				params.put("NickName", userName);
				params.put("DeviceCode", tm.getDeviceId());
				params.put("ExtParams", new Gson().toJson(extparm));

				break;
			case TYPE_Login_GetCurrentUserJson:
				call.Method = "Login_GetCurrentUserJson";
				params.put("AuthKey", AuthKey);
				break;
			case TYPE_INIT_GETMYMEMBERINFO:
				call.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				call.Method = "GetMyMemberInfoJson";
				params.put("AuthKey", AuthKey);
				break;
		}

		call.Params = params;
		return call;
	}
	
	@Override
	public boolean parseResponse(int type, Object response)
	{
		// When the base class reports a response as handled, processing stops, except for
		// ThirdOpenAccountLogin, which always continues below.
		if (super.parseResponse(type, response) && TYPE_ThirdOpenAccountLogin!=type)
			return true;
		// A null response only shows a communication-failure toast; the progress dialog is not
		// removed on this path.
		if (response == null)
		{
			showLongToast("服务服务器通讯失败");			
		}
		else
		{
			SoapObject so = (SoapObject) response;
			switch (type)
			{
			    case ApplyAESEncryptKey: {
                    // Once the key exchange finishes, the pending login is sent with the userID
                    // and userName that login stored.
                    sendRequest(LoginTypeActicity.this, TYPE_ThirdOpenAccountLogin, 0);
                    
                    }
                    break;
                case TYPE_ThirdOpenAccountLogin:
                    // The first property is a numeric status code; on success the second property
                    // holds the AuthKey.
                    int result = Integer.parseInt(so.getProperty(0).toString());
                    switch (result)
                    {
                    // -1002 starts a new key exchange, after which the ApplyAESEncryptKey branch
                    // retries the login.
                    case -1002:
                        sendRequest(LoginTypeActicity.this, ApplyAESEncryptKey, 0);   
                        break;
                    case -1001:
                        removeDialog(DIALOG_PROGRESS);
                        showToast("登录失败,请检查用户名或密码");
                        break;
                    case -1005:
                        removeDialog(DIALOG_PROGRESS);
                        showToast("登录失败");
                        break;
                    case -1007:
                        removeDialog(DIALOG_PROGRESS);
                        showToast("验证码不正确");
                        break;
                    case -1010:
                        removeDialog(DIALOG_PROGRESS);
                        showToast("其他原因用户账户创建失败");
                        break;
                    case 0:
                        // The AuthKey is kept in memory for the follow-up requests and also
                        // persisted through util.
                        AuthKey = String.valueOf(so.getProperty(1).toString());
                        util.setStringValue("AuthKey", AuthKey);
                        sendRequest(this, TYPE_Login_GetCurrentUserJson, 0);
                        break;
                    }
                    break;
                case TYPE_Login_GetCurrentUserJson:
                    UserInfo uinfo = new UserInfo();
                    Gson gson = new Gson();
                    Type userInfotype = new TypeToken<UserInfo>()
                    {
                    }.getType();
                    String resultstr = so.getProperty(0).toString();
                    // The text "null" means no valid user, which ends the chain with a toast.
                    if (!resultstr.equals(null) && !resultstr.equals("null"))
                    {
                        // A response containing "UserName" is not decrypted; the key is fetched
                        // again instead, which leads back through the ApplyAESEncryptKey branch to
                        // a fresh login.
                        if(resultstr.contains("UserName"))
                        {
                            sendRequest(this, ApplyAESEncryptKey, 0);
                        }
                        else
                        {
                            // Other results are AES-encrypted JSON, decrypted and parsed into
                            // UserInfo, then stored under "UserInfo".
                            uinfo = gson.fromJson(new AESProvider().decrypt(resultstr), userInfotype);
                            util.setObjectValue("UserInfo", uinfo);
                            // Only non-anonymous users need member info; anonymous users go
                            // straight to MainInfoActivity.
                            if (uinfo != null && !uinfo.getIsAnonymous())// 非匿名用户
                            {
                                sendRequest(this, TYPE_INIT_GETMYMEMBERINFO, 0);    
                            }
                            
                            else if(uinfo !=null &&uinfo.getIsAnonymous())
                            {
                                removeDialog(DIALOG_PROGRESS);
                                Intent i = new Intent(this, MainInfoActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             i.putExtra("isFirst", true);
                                startActivity(i);
                                // Finishing removes this login screen from the back stack, so Back
                                // from the main screen does not return here.
                                this.finish();
                            }                           
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "无效的用户，请退出重新登陆", Toast.LENGTH_LONG).show();
                    }
                    break;
                case TYPE_INIT_GETMYMEMBERINFO:
                    Member mebr = new Member();
                    Gson gson1 = new Gson();
                    Type memberType = new TypeToken<Member>()
                    {
                    }.getType();
                    // The member payload is encrypted JSON like the user payload and is stored
                    // under "Member" before the final jump to MainInfoActivity with isFirst set.
                    mebr = gson1.fromJson(new AESProvider().decrypt(so.getProperty(0).toString()), memberType);
                    util.setObjectValue("Member", mebr);
                    removeDialog(DIALOG_PROGRESS);
                    Intent i = new Intent(LoginTypeActicity.this, MainInfoActivity.class);
                    i.putExtra("isFirst", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    break;
			}
		}
		// Always true, so every response that reaches this point counts as handled.
		return true;
	}	
}
