/*
 * Runs a login screen with three flows, each a chain of request and response steps: password
 * login, SMS quick login, and binding a third-party account after login. onCreate or onClick
 * starts a chain through sendRequest. getRequestContent builds the SOAP call for each type, and
 * parseResponse reads the reply and sends the next request. Password login may first fetch the
 * encryption key, then calls LoginEx2, then fetches current user info, then member info, and then
 * either binds or opens MainInfoActivity. The quick-login link logs in anonymously, stores that
 * AuthKey and asks for a code; IsQuick and VerifyID then switch the login button to QuickLogin.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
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
import com.telvolia.yslpublicapp.util.ToastUtil;
import com.telvolia.yslpublicapp.util.Tools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

/**
 * 登录
 *
 */

public class LoginBaseActivity extends InitBaseActivity {

	/** 类型：登录 */
	private static final int TYPE_LOGIN = 0;
	/** 类型：发送快捷登录验证码 */
	private static final int TYPE_SENDQUICKLOGINVERIFYCODE = 1;
	/** 类型：快捷登录 */
	private static final int TYPE_QUICKLOGIN = 2;
	/** 类型:匿名登录 */
	private static final int TYPE_ANONYMOUS_LOGIN = 3;
	/** 类型:获取当前登录会员信息 */
	private static final int TYPE_INIT_GETMYMEMBERINFO = 4;
	/** 类型:获取当前用户信息 */
	private static final int TYPE_Login_GetCurrentUserJson = 5;
	/** 类型:绑定第三方登录 */
	private static final int TYPE_UserBindThirdAccount = 8;

	private EditText etUsername;
	private EditText etPassword;
	/**
	 * Becomes true only after a code was sent with a positive VerifyID. It then routes the login
	 * button, the key reply, and whether the password is saved.
	 */
	private Boolean IsQuick = false;
	private Button btnRegister;
	private CheckBox cbKeepPWD;
	private CheckBox cbshowpwd;
	private Button btnResetPW;// 重置密码
	private String userName;
	/**
	 * Also acts as a flag: null tells the key reply to continue with anonymous login rather than
	 * password login.
	 */
	private String password;
	/**
	 * Server-issued ID returned by SendQuickLoginVerifyCode. It is sent back with QuickLogin
	 * together with the code typed into the password field.
	 */
	private int VerifyID;
	/**
	 * Filled in onCreate with app version, device model, OS version and network type, and sent
	 * only with the anonymous login.
	 */
	private ExtParams extparm = new ExtParams();
	/**
	 * After member info loads, 1 binds the third-party account and 0 opens the main screen; any
	 * other value does neither.
	 */
	private int third = 0;// 1：登录后绑定第三方账号
	/**
	 * Chooses what back does: true returns to the main screen instead of the default back
	 * behavior.
	 */
	private boolean isMain = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Intent intent = this.getIntent();
		third = intent.getIntExtra("third", 0);
		isMain = intent.getBooleanExtra("isMain", false);
		util.setIntValue("LocalVersion", GetLocalVersion());
		util.setBooleanValue("IsFirstOpen", false);
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			// The version code is turned into a string by concatenation, because setAppVersion
			// takes a String.
			extparm.setAppVersion(packageInfo.versionCode+"");
			extparm.setDeviceMOdel(Build.MODEL);
			extparm.setOSVersion(Build.VERSION.RELEASE);
			extparm.setNetworkType(Tools.getNetType(this));
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, none of the four fields is set and the screen still
			// opens.
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		etUsername = (EditText) findViewById(R.id.user_name);
		etPassword = (EditText) findViewById(R.id.user_pwd);
		cbKeepPWD = (CheckBox) findViewById(R.id.cb_keepPwd);
		cbshowpwd = (CheckBox) findViewById(R.id.cb_showPwd);
		findViewById(R.id.login).setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.register);
		btnResetPW = (Button) findViewById(R.id.btnResetPW);
		etUsername.setText(util.getStringValue("UserName"));

		btnRegister.setOnClickListener(this);
		btnResetPW.setOnClickListener(this);
		cbshowpwd.setOnCheckedChangeListener(changlistener);

		// When both a user name and a password are saved, login starts straight from onCreate,
		// with no button press.
		if (!util.getStringValue("UserName").equals("")
				&& !util.getStringValue("Password").equals("")) {
			etUsername.setText(util.getStringValue("UserName"));
			etPassword.setText(util.getStringValue("Password"));
			cbKeepPWD.setChecked(true);
			login();
		}

		findViewById(R.id.tv_login).setOnClickListener(this);
			
	}

	public CompoundButton.OnCheckedChangeListener changlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox chk = (CheckBox) buttonView;
			// Only the show-password box is handled here. cbKeepPWD has no listener and is read
			// only when a login succeeds.
			if (chk.getId() == R.id.cb_showPwd) {
				if (isChecked) {
					// 明文密码输入
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// The class and masked variation are combined to restore hidden text input;
					// the visible variation is set on its own.
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requires exactly 11 digits, for example "13800000000", before any request; anything else
		// only shows a toast.
		case R.id.tv_login:
			// 匿名登录
			if (TextUtils.isDigitsOnly(etUsername.getText())
					&& etUsername.getText().length() == 11) {
				//开启登录之前的加载动画
				showProgress(null, "加载中...", null, null, true);
				// The key is fetched first when either the RSA keys or the AES key is still
				// missing on the application.
				if (MCApplication.getInstance().rsakeys == null
						|| MCApplication.getInstance().CryptAESKey == null) {
					// the key's reply goes on to the anonymous login
					password = null;
					sendRequest(LoginBaseActivity.this, ApplyAESEncryptKey, 0);
					return;
				}
				sendRequest(LoginBaseActivity.this, TYPE_ANONYMOUS_LOGIN, 0);
			} else
				showToast("用户名请输入11位手机号");
			break;
		case R.id.login:
			// In quick mode the password field holds the SMS code, so the button sends QuickLogin
			// instead of validating a password.
			if (IsQuick){
				showProgress(null, "正在登录，请稍等...", null, null, true);
				sendRequest(LoginBaseActivity.this, TYPE_QUICKLOGIN, 0);
			}
			else{
				login();
			}
			break;
		case R.id.btnResetPW:
			Intent thisIntent = new Intent(LoginBaseActivity.this,ResetPWActivity.class);
			this.startActivity(thisIntent);
			break;
		case R.id.register:
			toRegister();
			break;
		default:
			break;
		}
	}

	private void toRegister() {
		Intent thisIntent = new Intent(LoginBaseActivity.this,RegisterActivity.class);
		this.startActivity(thisIntent);
	}

	/**
	 * 登录
	 */
	private void login() {
		// Trimmed values are kept in fields, so the LoginEx2 request and the later saving of
		// credentials use the same password.
		userName = etUsername.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showToast("请先输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
		} else {
			showProgress(null, "正在登录，请稍等...", null, null, true);
			if (MCApplication.getInstance().rsakeys == null
					|| MCApplication.getInstance().CryptAESKey == null) {
				sendRequest(LoginBaseActivity.this, ApplyAESEncryptKey, 0);
				return;
			}
			sendRequest(LoginBaseActivity.this, TYPE_LOGIN, 0);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class builds shared types such as the key request; the switch below runs only
		// when it returns null.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null)
			return rpc;
		rpc = new RemoteProcessCall();
		// This endpoint is the default for every type; only member info replaces it.
		rpc.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
			case TYPE_LOGIN:
				rpc.Method = "LoginEx2";
				params.put("UserName", etUsername.getText().toString().trim());
				params.put("EncryptPassword",
						new AESProvider().encrypt(password));
				params.put("DeviceCode", tm.getDeviceId());
				break;
			case TYPE_SENDQUICKLOGINVERIFYCODE:
				rpc.Method = "SendQuickLoginVerifyCode";
				params.put("AuthKey",
						util.getStringValue("AuthKey"));
				params.put("Mobile", etUsername.getText().toString().trim());
				break;
			case TYPE_QUICKLOGIN:
				rpc.Method = "QuickLogin";
				params.put("Mobile", etUsername.getText().toString().trim());
				params.put("VerifyID", VerifyID);
				params.put("VerifyCode", etPassword.getText().toString().trim());
				params.put("DeviceCode", tm.getDeviceId());
				break;
			case TYPE_ANONYMOUS_LOGIN:
				rpc.Method = "LoginEx2";
				// Fixed anonymous credentials. This is the only call that carries ExtParams.
				params.put("UserName", "anonymity");
				params.put("EncryptPassword", new AESProvider().encrypt("anonymity"));
				params.put("DeviceCode", tm.getDeviceId());
				params.put("ExtParams", new Gson().toJson(extparm));
				break;
			case TYPE_INIT_GETMYMEMBERINFO:
				rpc.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				rpc.Method = "GetMyMemberInfoJson";
				params.put("AuthKey", AuthKey);
				break;
			case TYPE_Login_GetCurrentUserJson:
				rpc.Method = "Login_GetCurrentUserJson";
				params.put("AuthKey", AuthKey);
				break;
			case TYPE_UserBindThirdAccount:
				Platform plat = null;
				// PlatInt values 1, 2 and 4 select the platform whose stored user ID is bound; the
				// same value is sent as AccountClassify.
				switch(MCApplication.getInstance().PlatInt){//进行第三方登陆方式的判断
					case 1:
						plat = ShareSDK.getPlatform(Wechat.NAME);//微信
						break;
					case 2:
						plat = ShareSDK.getPlatform(SinaWeibo.NAME);//新浪微博
						break;
					case 4:
						plat = ShareSDK.getPlatform(QQ.NAME);//QQ
						break;
				}

				PlatformDb platDB = plat.getDb();
				String thirdID = platDB.getUserId();// 获取第三方用户ID
				if (thirdID.equals("")||thirdID.equals(null)) {
					ToastUtil.show(this, "获取第三方信息失败");
				}
				rpc.Method = "UserBindThirdAccount";
				params.put("AuthKey", AuthKey);
				params.put("AccountClassify", MCApplication.getInstance().PlatInt);
				params.put("ThirdUserID", thirdID);
				break;
			default:
				break;
		}
		// Params are set for every type, and stay an empty map for unknown types.
		rpc.Params = params;
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object data) {
		if (!super.parseResponse(type, data)) {
			SoapObject object = (SoapObject) data;
			switch (type) {
				case ApplyAESEncryptKey:// 获取rsa
					// Decides how the chain continues once the key arrives. For example, the
					// quick-login link set password to null, so anonymous login follows; a typed
					// password leads to LoginEx2.
					if (IsQuick || password == null)
						sendRequest(LoginBaseActivity.this, TYPE_ANONYMOUS_LOGIN, 0);
					else
						sendRequest(LoginBaseActivity.this, TYPE_LOGIN, 0);
					break;
				case TYPE_ANONYMOUS_LOGIN:
					// The first property is a status code: -1001 is a connection failure, and 0 is
					// success with an AuthKey property.
					int Aresult = Integer.parseInt(object.getProperty(0).toString());
					switch (Aresult) {
						case -1001:
							removeDialog(DIALOG_PROGRESS);
							showToast("与服务器连接失败");
							break;
						case 0:
							String AnonymousAuthKey = String.valueOf(object.getProperty("AuthKey"));
							util.setStringValue("AuthKey", AnonymousAuthKey);
							sendRequest(LoginBaseActivity.this, TYPE_SENDQUICKLOGINVERIFYCODE, 0);
							break;
						default:
							break;
					}
					break;
				case TYPE_SENDQUICKLOGINVERIFYCODE:
					removeDialog(DIALOG_PROGRESS);
					// A positive ID means the code was sent. The three known negative values get
					// their own toast; any other value is silent.
					VerifyID = Integer.parseInt(object.getPropertyAsString(0));
					Log.d("login", "SendVerifyCode:" + VerifyID);
					if (VerifyID > 0) {
						IsQuick = true;
						showLongToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-000-0000!");
					} else {
						switch (VerifyID) {
							case -1102:
								showShortToast("短信模板内容为空!");
								break;
							case -1101:
								showShortToast("无验证码模板!");
								break;
							case -1100:
								showShortToast("短信发送失败!");
								break;
							default:
								break;
						}
					}
					break;
				case TYPE_QUICKLOGIN:
				case TYPE_LOGIN:
					// For both login types, 0 succeeds and -1002 fetches the key again. After a
					// QuickLogin returns -1002, IsQuick is true, so the key reply runs anonymous
					// login and a new code is sent.
					int result = Integer.parseInt(object.getProperty(0).toString());
					switch (result) {
						case -1001:
							removeDialog(DIALOG_PROGRESS);
							showToast("登录失败,请检查用户名或密码");
							break;
						case 0:
							// The AuthKey comes from the second property and is kept both in the
							// field and in util for later requests.
							AuthKey = String.valueOf(object.getProperty(1).toString());
							util.setStringValue("AuthKey", AuthKey);
							// The password is saved only for a password login with the keep box
							// checked. Otherwise it is cleared, so the next launch does not log in
							// on its own.
							if (cbKeepPWD.isChecked() && !IsQuick) {
								util.setStringValue("UserName", String.valueOf(userName));
								util.setStringValue("Password", String.valueOf(password));
							} else
								util.setStringValue("Password", "");
							sendRequest(LoginBaseActivity.this, TYPE_Login_GetCurrentUserJson, 0);
							break;
						case -1002:
							sendRequest(LoginBaseActivity.this, ApplyAESEncryptKey, 0);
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
						default:
							break;
					}
					break;
				case TYPE_Login_GetCurrentUserJson:
					UserInfo user = new UserInfo();
					Gson gsonUI = new Gson();
					Type userInfoType = new TypeToken<UserInfo>() {
					}.getType();
					String resultstr = object.getProperty(0).toString();
					// A reply of the text "null" means there is no current user, and the chain
					// stops here with a toast.
					if (!resultstr.equals(null) && !resultstr.equals("null")) {
						user = gsonUI.fromJson(new AESProvider().decrypt(resultstr), userInfoType);
						util.setObjectValue("UserInfo", user);
						sendRequest(LoginBaseActivity.this, TYPE_INIT_GETMYMEMBERINFO, 0);
					} else
						Toast.makeText(LoginBaseActivity.this, "无效的用户，请退出重新登陆", Toast.LENGTH_LONG)
								.show();
					break;
				case TYPE_INIT_GETMYMEMBERINFO:
					removeDialog(DIALOG_PROGRESS);
					Member member = new Member();
					Gson gsonMI = new Gson();
					Type memberType = new TypeToken<Member>() {
					}.getType();
					member = gsonMI.fromJson(new AESProvider().decrypt(object.getProperty(0).toString()), memberType);
					util.setObjectValue("Member", member);
					// The push alias is set only when it differs from the member's mobile. On code
					// 0 the callback re-reads Member from util and stores its mobile, so later
					// logins skip this step.
					if(!util.getStringValue("PushAlias").equals(member.getMobile())){
						JPushInterface.setAliasAndTags(getApplicationContext(), member.getMobile(), null, new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias, Set<String> tags) {

								if (code == 0) {
									JPushInterface.getRegistrationID(getApplicationContext());
									Member member = new Member();
									member = (Member)util.GetObjectValue("Member");
									util.setStringValue("PushAlias", member.getMobile());
								}
							}
						});
					}
					if (third == 1) {
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(LoginBaseActivity.this, TYPE_UserBindThirdAccount, 0);
					} else if (third == 0) {
						Intent i = new Intent(this, MainInfoActivity.class);
						// CLEAR_TOP removes activities above an existing MainInfoActivity, so the
						// login screen does not stay in the back stack.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("isFirst", true);
						startActivity(i);
						removeDialog(DIALOG_PROGRESS);
						finish();
					}
					break;
				case TYPE_UserBindThirdAccount:
					final String registerResult = object.getProperty(0).toString();
					int thirdbindresult = Integer.parseInt(registerResult);
					// Any result opens the main screen; only a result of 0 adds the success toast.
					if (thirdbindresult == 0) {
						Toast.makeText(LoginBaseActivity.this, "您已成功绑定示例账号~", Toast.LENGTH_LONG)
								.show();
					}
					Intent i = new Intent(LoginBaseActivity.this, MainInfoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("isFirst", true);
					startActivity(i);
					removeDialog(DIALOG_PROGRESS);
					finish();
					break;
				default:
					break;
			}
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// When opened from the main screen, back returns to it instead of doing the default back
		// action.
		if (isMain) {
			Intent i = new Intent(this, MainInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isFirst", true);
			startActivity(i);
			System.gc();
			finish();

		} else {
			super.onBackPressed();
		}
	}

}
