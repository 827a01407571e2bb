/*
 * Base screen that the app's activities extend. It sends the user to InitActivity whenever the
 * application-wide AES IV is empty, wires the shared bottom bar and greeting, and runs a SOAP
 * request cycle for app-level calls. sendRequest hands this IJson to an HttpThread,
 * getRequestContent supplies the endpoint, method and parameters for a type code, and
 * onParseResponse posts each result to responseHandler so parseResponse runs on the main thread
 * and reports whether a refresh is needed. It also shows error and progress dialogs through the
 * managed-dialog API, downloads and installs APK updates behind a progress notification, and
 * prepares share text and a cached share image for ShareSDK.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.encrypt.RSAProvider;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.HttpThread;
import com.telvolia.yslpublicapp.http.IJson;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.telvolia.yslpublicapp.onekeyshare.OnekeyShare;
import com.telvolia.yslpublicapp.onekeyshare.ShareContentCustomizeCallback;
import com.telvolia.yslpublicapp.util.PopupWindowUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import m.framework.network.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own request source and response sink through IJson, and as the Handler.Callback that
 * onCreate passes to ShareSDK's UIHandler.
 */
public class BaseActivity extends ActivityGroup implements View.OnClickListener, IJson, Handler.Callback {

	/**
	 * Preferences named MCSPreferences. onCreate creates it and onRestart recreates it if it is
	 * null. It is read for AuthKey, UserInfo, Member, upgrade choices and LastActiveTime.
	 */
	protected SharePreferenceUtil util;
	
	protected String AnonymousAuthKey = "";
	/**
	 * Copied from preferences in onCreate and onStart. It is sent with the points and member-info
	 * requests, and the offline dialog checks whether it is empty.
	 */
	protected String AuthKey = "";
	/**
	 * Request type codes shared by sendRequest, getRequestContent and parseResponse. The dialog
	 * ids below form a separate space used only by showDialog and removeDialog.
	 */
	public final int TYPE_GETRMAPKVERSION = -1;
	public final int TYPE_GETRMAPKUPDATEURL = -2;
	public final int TYPE_GetServerSyncTimeStr = -3;
	public final int ApplyAESEncryptKey = -4;
	public final int TYPE_GETPOINTSBALANCE = -5;
	public final int DIALOG_ERROR = 0;
	public final int DIALOG_PROGRESS = -12;
	public final int TYPE_INIT_GETMYMEMBERINFO = -7;
	/**
	 * titleMsg, canCancel and errorMsg pass content from showError and showProgress to
	 * onCreateDialog. onCreateDialog resets them after use, so a dialog shows new text only after
	 * it has been removed and rebuilt.
	 */
	private String titleMsg = "";
	private Boolean canCancel = true;
	private String errorMsg = "Unkown Error";

	/**
	 * The what code for messages that onParseResponse posts to responseHandler.
	 */
	public final int RESPONSE_NEW_INTERFACE = 13;
	public TelephonyManager tm;
	/**
	 * Prints at most three decimals and drops trailing zeros. For example, 2.50 prints as 2.5 and
	 * 1.23456 as 1.235.
	 */
	protected DecimalFormat formatter = new DecimalFormat("#.###");

	/**
	 * If the AES IV is missing, this starts InitActivity and finishes, but the rest of the method
	 * still runs on the finishing activity. It registers the activity with the application, warns
	 * when offline, and sets ShareSDK timeouts of 5 s to connect and 10 s to read. A background
	 * thread then fills the static share fields and posts message 1 to this callback after 100 ms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new SharePreferenceUtil(this, "MCSPreferences");
		// An empty IV means key negotiation has not finished. CLEAR_TOP brings an existing
		// InitActivity to the top of the task.
		if(MCApplication.getInstance().CryptAESIV == null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV)){
			Intent intent = new Intent();
			intent.setClass(this, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		AuthKey = util.getStringValue("AuthKey");
		try {
			// The contains check keeps this activity from being added to the application's list
			// twice. Any exception from this block or the cache clear is swallowed.
			if (!MCApplication.getInstance().mList.contains(this))
				MCApplication.getInstance().addActivity(this);
			// 清除图片缓存
			ImageLoader.getInstance().clearCache();
		} catch (Exception e) {
		}

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// This only shows a dialog; onCreate goes on either way.
		if (!isConnectInternet()) {
			UnConnectInternet();
		}
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
		// Runs off the main thread because initTestText makes a blocking HTTP GET and
		// initImagePath writes a file. The static fields it fills are read later by showShare and
		// ShareContentCustomizeDemo.
		new Thread(){
			public void run() {
				TEST_IMAGE_URL = "http://vip.mclub.example/MClub/Images/APPLOGO.png";
				initImagePath();
				initTestText();
				UIHandler.sendEmptyMessageDelayed(1, 100, BaseActivity.this);
			};
		}.start();
	}
	
	/**
	 * Returns true after showing the register popup anchored at view, but only when the stored
	 * UserInfo marks the user as anonymous. Callers treat true as "abort this action". A missing
	 * UserInfo counts as not limited.
	 */
	public Boolean isLimit(View view) {
		Boolean bol = false;
		final UserInfo userinfo = (UserInfo) util.GetObjectValue("UserInfo");
		if(userinfo!=null && userinfo.getIsAnonymous()){
			PopupWindowUtil popup = new PopupWindowUtil();
			popup.showRegisterPop(view, this);
			bol = true;
		} 
		return bol;
	}
	
	/**
	 * Needs a focused view, because the window token comes from getCurrentFocus().
	 */
	protected void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Reads this package's versionCode and returns 0 when the package info cannot be found.
	 */
	public int GetLocalVersion(){
		PackageInfo pinfo = null;
		try {
			pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pinfo==null?0:pinfo.versionCode;
	}

	/**
	 * Called on the main thread through responseHandler. It returns true when the caller should
	 * refresh or the call failed. A null response, or a first property printed as "null" or
	 * "anyType{}" (ksoap2's rendering of an empty element), becomes errcode -100 and shows the
	 * weak-network toast. Any exception while handling shows an error dialog and also returns
	 * true.
	 */
	public boolean parseResponse(int type, Object response) {
		boolean needRefresh = false;
		try {
			// Same IV guard as onCreate. It returns true after redirecting, so no response is
			// handled before keys exist.
			if(MCApplication.getInstance().CryptAESIV == null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV)){
				Intent intent = new Intent();
				intent.setClass(this, InitActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
			else{
				Gson gson;
				Type memberType;
				int errcode = 0;
				if (response == null) {
					errcode = -100;
				} else {
					String retcode = ((SoapObject) response).getProperty(0).toString();
					if (retcode.equals("null") || retcode.equals("anyType{}"))
						errcode = -100;
				}
				SoapObject ret = (SoapObject) response;
				switch (errcode) {
				case 0:
					switch (type) {
					// Compares the server's version code with the installed one. Example: server
					// 12, installed 10 sets needRefresh, then prompts unless the user has turned
					// IsUpgrade off.
					case TYPE_GETRMAPKVERSION:
						removeDialog(DIALOG_PROGRESS);
						int sv = 0;
						PackageInfo pinfo = null;
						try {
							pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						sv = Integer.parseInt(ret.getProperty(0).toString());
						MCApplication.getInstance().serverVersion = sv;
						if (sv > pinfo.versionCode) {
							needRefresh = true;
							// With IsUpgrade off, the prompt is skipped when the stored declined
							// version is at least sv. A stored 12 against server 12 returns
							// quietly, while server 13 prompts again. With nothing stored, the
							// default sv compares equal, so no prompt appears.
							if(!util.getBooleanValue("IsUpgrade", true)){
								if(util.getIntValue("ServerVersion", sv) >= sv)return needRefresh;
							}
							
							new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("发现新版本，请问是否更新?")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming requests the download URL; its response reaches
									// the TYPE_GETRMAPKUPDATEURL branch, which calls updateApk.
									// The non-cancelable "upgrading" dialog stays up during the
									// download.
									sendRequest(BaseActivity.this, TYPE_GETRMAPKUPDATEURL, 0);
									AlertDialog.Builder updatingBuilder = new AlertDialog.Builder(BaseActivity.this);
					            	updatingBuilder.setCancelable(false);
					    			updatingBuilder
					    			.setTitle("软件升级中")
					    			.setMessage("新版本正在下载请稍等进行安装");
					    			AlertDialog mAlertDialog = updatingBuilder.create();
					    			mAlertDialog.show();
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining records this server version so the IsUpgrade check
									// above can skip it later, then continues with AES key
									// negotiation.
									util.setIntValue("ServerVersion", MCApplication.getInstance().serverVersion);
									sendRequest(BaseActivity.this, ApplyAESEncryptKey, 0);
									dialog.dismiss();
								}
							})
							.show();
						}
						break;
					case TYPE_GetServerSyncTimeStr:
						
						break;
					// The server answers "0" on success, with the AES key and IV in properties 1
					// and 2, each encrypted for the RSA public key sent by getRequestContent. The
					// matching private key decrypts them into the application-wide fields that the
					// IV guards check. A decryption failure is only logged and leaves the IV as it
					// was.
					case ApplyAESEncryptKey:
						
						if (ret.getProperty(0).toString().equals("0")) {
							try {
								//解析RSA加密key，完成数据初始化。
								PrivateKey privateKey = RSAProvider.getPrivateKey(MCApplication.getInstance().rsakeys.RSAPrivateKey);
								MCApplication.getInstance().CryptAESKey = RSAProvider.decryptByPrivateKey(privateKey, ret.getProperty(1).toString());
								MCApplication.getInstance().CryptAESIV = RSAProvider.decryptByPrivateKey(privateKey, ret.getProperty(2).toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							needRefresh = true;
							showShortToast("与服务器通信失败！");
						}
						break;

					// Property 0 is the APK URL, passed straight to updateApk.
					case TYPE_GETRMAPKUPDATEURL:
						removeDialog(DIALOG_PROGRESS);
						needRefresh = true;
						String apkFileUrl = ret.getProperty(0).toString();
						updateApk(apkFileUrl);
						break;
					
					case TYPE_GETPOINTSBALANCE://获取积分余额
					break;

					// Property 0 is AES-encrypted JSON. AESProvider decrypts it, Gson maps it to a
					// Member, and the Member is stored under Member for onStart's greeting.
					case TYPE_INIT_GETMYMEMBERINFO:
						gson = new Gson();
						memberType = new TypeToken<Member>() {}.getType();
						String jstr = new AESProvider().decrypt(ret.getProperty(0).toString());
						Member m = gson.fromJson(jstr, memberType);
						util.setObjectValue("Member", m);
						break;
					}
					break;
				case -100:
					needRefresh = true;
					showShortToast("您的网络不太给力！");
					break;
				default:
					showError("错误", "未知错误");
					needRefresh = true;
					break;
				}
			}
		} catch (Exception e) {
			showError("错误", e.toString());
			needRefresh = true;
		}
		return needRefresh;
	}

	/**
	 * Ignores null or empty text, unlike showShortToast.
	 */
	public void showToast(String info) {
		if (info == null || info.equals(""))
			return;
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Stores the text for onCreateDialog and posts the dialog work to the UI thread, so worker
	 * threads may call it. Nothing is shown while the activity is finishing.
	 */
	public void showError(String title, String error) {
		errorMsg = error;
		titleMsg = title;

		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_ERROR);// 按返回键关闭的对话框仍被缓存，带着旧信息
					showDialog(DIALOG_ERROR);
					// The progress dialog is removed so the error takes its place.
					removeDialog(DIALOG_PROGRESS);
				}
			});
	}

	/**
	 * Refreshes AuthKey and wires the shared bottom bar, cart button and greeting on every start.
	 * Each block sits in its own try because a layout may lack these views, and the resulting
	 * exception is swallowed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AuthKey = util.getStringValue("AuthKey");
		try {
			findViewById(R.id.bm_btnPM).setOnClickListener(this);
			findViewById(R.id.bm_btnHome).setOnClickListener(this);
			findViewById(R.id.bm_btnOC).setOnClickListener(this);
			findViewById(R.id.bm_btnmy).setOnClickListener(this);
		} catch (Exception e) {
		}
		try{
			findViewById(R.id.shopCardBtn).setOnClickListener(this);	
		}catch(Exception e){
			
		}
		try {
			Member m = (Member) util.GetObjectValue("Member");

			// Greets the stored member by real name. Otherwise PlatInt picks Wechat (1), SinaWeibo
			// (2) or QQ (4), and the greeting uses the user name saved by that ShareSDK platform,
			// or a per-platform label when the name is empty. Any other PlatInt leaves the text as
			// it is.
			if (m != null && !m.getRealName().equals(""))
				((TextView) findViewById(R.id.tv_mbname)).setText("hi," + m.getRealName());
			else {
				Platform plat = null ;
				switch (MCApplication.getInstance().PlatInt)
				{
					case 1: 
						plat = ShareSDK.getPlatform(Wechat.NAME);
						String wechatname =plat.getDb().getUserName(); 
						if (!wechatname.equals("") && !wechatname.equals(null))
							((TextView) findViewById(R.id.tv_mbname)).setText("hi," + plat.getDb().getUserName());
						else
							((TextView) findViewById(R.id.tv_mbname)).setText("hi,微信用户");
							break;
					case 2: 
						plat = ShareSDK.getPlatform(SinaWeibo.NAME);
						String weiboname =plat.getDb().getUserName(); 
						if (!weiboname.equals("") && !weiboname.equals(null))
							((TextView) findViewById(R.id.tv_mbname)).setText("hi," + plat.getDb().getUserName());
						else
							((TextView) findViewById(R.id.tv_mbname)).setText("hi,微博用户");
							break;
					case 4: 
						plat = ShareSDK.getPlatform(QQ.NAME);
						String QQname =plat.getDb().getUserName(); 
						if (!QQname.equals("") && !QQname.equals(null))
							((TextView) findViewById(R.id.tv_mbname)).setText("hi," + plat.getDb().getUserName());
						else
							((TextView) findViewById(R.id.tv_mbname)).setText("hi,QQ用户");
		
							break;
				}
			}		
			// The my-info header is clickable everywhere except on AssociatorInfoActivity, matched
			// by a substring of the local class name.
			if(getLocalClassName().indexOf("AssociatorInfoActivity")<0)
				findViewById(R.id.ll_myinfo).setOnClickListener(this);
		} catch (Exception e) {
		}
	}

	// 设置底部操作CheckBox
	protected void setbottombarCheck(int index) {
	}

	/**
	 * Bottom-bar navigation. Each target opens with CLEAR_TOP and this activity finishes, so the
	 * back stack does not grow. Home does nothing when already on MainInfoActivity, and bm_btnPM
	 * opens MainTabActivity on tab2. isLimit stops anonymous users from reaching Q&A, my affairs
	 * and the cart.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.bm_btnHome:
			if (getLocalClassName().indexOf("MainInfoActivity") < 0) {
				openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
				finish();
			} 
			break;
		case R.id.bm_btnPM:

			bundle.putString("curTab", "tab2");
			openActivity(MainTabActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
			finish();
			break;
		case R.id.bm_btnOC:
			if(!isLimit(v)){
				openActivity(OnLineQA.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
				finish();
			}
			break;
		case R.id.bm_btnmy:
		case R.id.ll_myinfo:
			if(!isLimit(v)){
				openActivity(MyAffairsActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
				finish();
			}
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.shopCardBtn:
			if(!isLimit(v)){
				PopupWindowUtil popwindowutil = new PopupWindowUtil();
				popwindowutil.showCustomWindow(v, this,
						new PopupWindowUtil.PopClickListener() {
							@Override
							public void onClick(int position) {
								// Option 0 retargets this activity's own Intent at
								// MyShopCartActivity, keeping its extras. Every other option opens
								// MyExchangeOrderActivity.
								if (position == 0) {
									// 从跳转活动过来的实体直接传递到购物车
									Intent thisIntent = getIntent();
									thisIntent.setClass(BaseActivity.this,
											MyShopCartActivity.class);
									startActivity(thisIntent);
								} else {
									openActivity(MyExchangeOrderActivity.class);
								}
							}
						});
			}
			break;
		}
	}

	/**
	 * Default progress text until showProgress replaces it.
	 */
	private String progressMsg = "努力加载中...";

	/**
	 * Stores the text and cancelability for onCreateDialog. Managed dialogs are cached, so new
	 * text shows only after DIALOG_PROGRESS has been removed, as showError, onHttpError and the
	 * response branches do.
	 */
	public void showProgress(String title, String progress, String positiveBtntxt, View.OnClickListener positiveClickListener, boolean _canCancel) {
		progressMsg = progress;
		titleMsg = title;
		canCancel = _canCancel;

		if (!isFinishing())
			showDialog(DIALOG_PROGRESS);
	}

	/**
	 * Builds the dialog for an id from the fields set by showError or showProgress, then clears
	 * those fields so old text does not carry into the next build. The progress dialog is shown
	 * here already, with no title, a transparent background and the dialog_progress layout. If
	 * building it throws or runs out of memory, the plain Dialog created first is returned
	 * instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_ERROR:
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setMessage(errorMsg);
			mBuilder.setTitle(titleMsg);
			mBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.this.removeDialog(DIALOG_ERROR);
				}
			});
			dialog.setCancelable(canCancel);
			canCancel = true;
			errorMsg = null;
			titleMsg = null;
			dialog = mBuilder.create();
			break;
		case DIALOG_PROGRESS:
			try {
				Dialog ad = new Dialog(this);
				ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ad.setCancelable(canCancel);
				canCancel = true;

				LayoutInflater inflater = LayoutInflater.from(this);
				View sv = inflater.inflate(R.layout.dialog_progress, null, false);
				TextView txtTips = (TextView) sv.findViewById(R.id.txtTips);
				txtTips.setText(progressMsg);

				titleMsg = null;
				if (ad != null && !ad.isShowing()) {
					ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					ad.getWindow().setContentView(sv);
					ad.show();
				}

				dialog = ad;

			} catch (Exception e) {
			} catch (OutOfMemoryError oom) {
			}
			break;
		}
		// Keeps the most recently built dialog.
		mDialog = dialog;
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_PROGRESS:
			Log.d("cody", "onPrepareDialog");
			break;
		}
	}

	/**
	 * On confirm, it opens LoginBaseActivity when no AuthKey is stored, or when LastActiveTime is
	 * set and older than GetMaxUnlinkedTime minutes. In that case LastActiveTime is reset to 0
	 * first. Otherwise the dialog just closes.
	 */
	private void UnConnectInternet() {
		removeDialog(DIALOG_PROGRESS);
		new AlertDialog.Builder(this).setMessage("对不起，您未连接到稳定的网络，请稍后再试！")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						long lastactivetime = util.getLongValue("LastActiveTime");
						MCLog.v("time32", AuthKey);
						MCLog.v("time33", String.valueOf(MCApplication.getInstance().GetMaxUnlinkedTime()));
						// Elapsed milliseconds are floored to whole minutes. Example: 45 min 30 s
						// counts as 45, and 45 > 30 sends the user to log in; against a limit of
						// 45 it would not.
						if ("".equals(AuthKey) || ((lastactivetime > 0) && ((System.currentTimeMillis() - lastactivetime) / 1000 / 60) > MCApplication.getInstance().GetMaxUnlinkedTime())) {
							MCLog.v("time33", String.valueOf(MCApplication.getInstance().GetMaxUnlinkedTime()));
							util.setLongValue("LastActiveTime", 0);
							Intent applogin = new Intent(BaseActivity.this, LoginBaseActivity.class);
							startActivity(applogin);
						}
					}
				}).show();
	}

	/**
	 * True as soon as any network reports CONNECTED. A null array counts as offline.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	private Dialog mDialog;
	private Notification notification;
	private NotificationManager notificationManager;

	// send request thread
	public void sendRequest(IJson json, int type, int time) {
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type, time);
	}

	/**
	 * Maps a type code to an endpoint, a SOAP method and parameters, and returns null for unknown
	 * types. The version, sync-time and update-URL calls send no parameters. The points and
	 * member-info calls send the cached AuthKey.
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = null;
		switch (type) {
		case TYPE_GETRMAPKVERSION:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/APKAutoUpdate.asmx";
			remoteProcessCall.Method = "GetMClubAPKVersion";
			Map<String, Object> params = new HashMap<String, Object>();
			remoteProcessCall.Params = params;
			break;

		case TYPE_GetServerSyncTimeStr:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			remoteProcessCall.Method = "GetServerSyncTimeStr";
			Map<String, Object> paramss = new HashMap<String, Object>();
			remoteProcessCall.Params = paramss;
			break;
		case ApplyAESEncryptKey:
			
			// The RSA key pair is created once per application. Its public modulus and exponent go
			// out with the device id, so the server can encrypt the AES key and IV that
			// parseResponse decrypts.
			if (MCApplication.getInstance().rsakeys == null) {
				try {
					MCApplication.getInstance().rsakeys = RSAProvider.initKey();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
			remoteProcessCall.Method = "ApplyAESEncryptKey";
			Map<String, Object> paramssss = new HashMap<String, Object>();
			paramssss.put("DeviceCode", tm.getDeviceId());
			paramssss.put("Modulus", MCApplication.getInstance().rsakeys.Modulus);
			paramssss.put("Exponent", MCApplication.getInstance().rsakeys.Exponent);
			remoteProcessCall.Params = paramssss;
			break;

		case TYPE_GETRMAPKUPDATEURL:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/APKAutoUpdate.asmx";
			remoteProcessCall.Method = "GetMClubAPKUpdateURL";
			Map<String, Object> paramsss = new HashMap<String, Object>();
			remoteProcessCall.Params = paramsss;
			break;
		
			
		case TYPE_GETPOINTSBALANCE:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			remoteProcessCall.Method = "GetPointsBalance";
			Map<String, Object> PointsBalanceparams = new HashMap<String, Object>();
			PointsBalanceparams.put("AuthKey", AuthKey);
			remoteProcessCall.Params = PointsBalanceparams;
			break;
		case TYPE_INIT_GETMYMEMBERINFO:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
			remoteProcessCall.Method = "GetMyMemberInfoJson";
			Map<String, Object> paramInit = new HashMap<String, Object>();
			paramInit.put("AuthKey", AuthKey);
			remoteProcessCall.Params = paramInit;
			break;
		}
		return remoteProcessCall;
	}

	/**
	 * May be called off the main thread. responseHandler was created with the activity on the main
	 * looper, so parseResponse runs there.
	 */
	@Override
	public void onParseResponse(int type, SoapObject response) {

		Message msg = Message.obtain(responseHandler,
				RESPONSE_NEW_INTERFACE, type, 0, response);
		responseHandler.sendMessage(msg);
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case RESPONSE_NEW_INTERFACE:
					parseResponse(msg.arg1, msg.obj);
					break;
				}
				super.handleMessage(msg);

				
			}
		}
	};
	
	/**
	 * Opens the login-type chooser without finishing this activity.
	 */
	protected void toLogin() {
		Intent thisIntent = new Intent(this, LoginTypeActicity.class);
		this.startActivity(thisIntent);
	}
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * A flag of -1 keeps the Intent's default flags, and a null bundle adds no extras.
	 */
	protected void openActivity(Class<?> pClass, int flag, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null)
			intent.putExtras(pBundle);
		if (flag != -1)
			intent.setFlags(flag);
		startActivity(intent);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null)
			intent.putExtras(pBundle);
		startActivity(intent);
	}

	/**
	 * Reuses the caller's Intent, keeping its extras and flags, and retargets it at pClass.
	 */
	protected void openintentActivity(Class<?> pClass, Intent intent) {
		intent.setClass(this, pClass);
		startActivity(intent);
	}

	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Forced-update prompt that the back key cannot dismiss. Update asks for the download URL just
	 * as parseResponse's prompt does. Cancel ends the process with System.exit(0).
	 */
	protected void getUpdateLink() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle("软件升级").setMessage("发现新版本,请更新后使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRequest(BaseActivity.this, TYPE_GETRMAPKUPDATEURL, 0);
				dialog.dismiss();
				AlertDialog.Builder updatingBuilder = new AlertDialog.Builder(BaseActivity.this);
            	updatingBuilder.setCancelable(false);
    			updatingBuilder
    			.setTitle("软件升级中")
    			.setMessage("新版本正在下载请稍等进行安装");
    			AlertDialog mAlertDialog = updatingBuilder.create();
    			mAlertDialog.show();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		}).create().show();
	}

	/**
	 * Posts a progress notification keyed by R.id.notificationProgress, then downloads the APK
	 * into the Telvolia folder on external storage. Each progress callback updates the same
	 * RemoteViews and re-posts it. On success the notification is cancelled, the package installer
	 * opens on the downloaded file, IsFirstLogin is cleared and the application exits. Other
	 * result codes leave the notification as it is.
	 */
	protected void updateApk(String urlAddr) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.newlogo;
		notification.tickerText = "APK下载中";
		final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.downnotification);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		Intent updateIntent = new Intent(BaseActivity.this, InitActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification brings up InitActivity with SINGLE_TOP.
		PendingIntent pendingIntent = PendingIntent.getActivity(BaseActivity.this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(R.id.notificationProgress, notification);
		Attachment att = new Attachment();
		att.setAttName(urlAddr);
		att.setExtName("apk");
		att.setGUID("YSLPUBAPP");
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telvolia";
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir, att, new MODCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object param) {
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					notificationManager.cancel(R.id.notificationProgress);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File f = new File(param.toString());
					intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					startActivity(intent);
					util.setBooleanValue("IsFirstLogin", false);
					((MCApplication) getApplication()).exit();
				}
			}

			@Override
			public void onDownloadSize(int size) {
				// size is used as a percent, matching the maximum of 100 given to setProgressBar.
				// Example: 37 shows "37%" and a bar a little over a third full.
				contentView.setTextViewText(R.id.notificationPercent, String.valueOf(size) + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, size, false);
				notificationManager.notify(R.id.notificationProgress, notification);
			}
		});
	}
	
	
	/**
	 * Static share state shared by every activity instance. The background thread started in
	 * onCreate fills it, and showShare and ShareContentCustomizeDemo read it.
	 */
	private static final String FILE_NAME = "test.jpg";
	public static String TEST_IMAGE;
	public static String TEST_IMAGE_URL;
	public static HashMap<Integer, String> TEST_TEXT;
	/**
	 * Writes the newlogo drawable as a quality-100 JPEG named test.jpg into ShareSDK's cache
	 * folder, but only if that file does not exist yet. On any failure TEST_IMAGE becomes null, so
	 * shares go out without a local file.
	 */
	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.newlogo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
		Log.i("TEST_IMAGE path ==>>>", TEST_IMAGE + "");
	}

	/**
	 * Loads per-platform share texts as JSON and uses them only when status is 200. Each democont
	 * entry maps its snsplat id (default -1) to cont. Because the map is created before the
	 * request, it ends up empty rather than null when anything fails.
	 */
	private void initTestText() {
		TEST_TEXT = new HashMap<Integer, String>();
		try {
			//加载各个平台的分享描述信息
			NetworkHelper networkHelper = new NetworkHelper();
			String URL_TEST_TEXT = "http://mob.com/Assets/snsplat.json";
			String resp = networkHelper.httpGet(URL_TEST_TEXT, null, null);
			JSONObject json = new JSONObject(resp);
			if (json.optInt("status") == 200) {
				JSONArray democont = json.optJSONArray("democont");
				if (democont == null || democont.length() <= 0) {
					return;
				}
				int size = democont.length();
				for (int i = 0; i < size; i++) {
					JSONObject plat = democont.optJSONObject(i);
					if (plat == null) {
						continue;
					}
					int snsplat = plat.optInt("snsplat", -1);
					String cont = plat.optString("cont");
					TEST_TEXT.put(snsplat, cont);
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Sets the share text per platform. A fetched text for the platform's ShareSDK id wins.
	 * Otherwise only Twitter gets the fixed text, and every other platform keeps the content
	 * passed to showShare.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			int id = ShareSDK.platformNameToId(platform.getName());
			if (TEST_TEXT != null && TEST_TEXT.containsKey(id)) {
				String text = TEST_TEXT.get(id);
				paramsToShare.setText(text);
			} else {
				if ("Twitter".equals(platform.getName())) {
					String text = "雅妈宝贝APP 1.0版（Android版&苹果版）为各位实现注册登录、自助积分充值、线上下单兑换、优惠信息随时浏览、育儿知识了解等功能，事不宜迟，赶快来体验吧！\n 扫一扫，下载雅妈宝贝APP，积分、兑换一手掌握！";
					paramsToShare.setText(text);
				}
			}
		}
	}
	
	/**
	 * Builds a one-key share. titleUrl is reused as the title link, page URL, site URL and install
	 * URL, and the cached TEST_IMAGE is attached as the local file. platform is set only when it
	 * is non-null. The content customizer above can replace the text per platform.
	 */
	public void showShare(boolean silent, String platform, boolean captureView, String title, String content, String imgUrl, String titleUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.newlogo, getString(R.string.app_name));
        
		// address是接收短信的地址
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、
		// 易信（包括好友、朋友圈和收藏）、人人网和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网，QQ空间和微信的两个平台使用
		oks.setTitleUrl(titleUrl);
		oks.setText(content);
		oks.setImageUrl(imgUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(titleUrl);
		oks.setFilePath(TEST_IMAGE);

		// QQ分享中comment是对分享内容的评论，当分享图片或链接时，会作为title显示在标题下面
		oks.setComment("今天给大家分享一条育儿知识哦，来自雅妈宝贝android版APP~");
		// site和siteUrl仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(titleUrl);

		// venueName和venueDescription仅在Foursquare使用
		oks.setVenueName("雅妈宝贝");
		oks.setVenueDescription("扫一扫，下载APP\n积分、兑换一手掌握");

		// 设置地理位置
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);
		
		// 如果设置了值为true，那么对那些支持传递文件的平台，会传递一个file://开头的路径，
		// 否则都会传bytes[]
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);

		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		
		// 需要安装微信客户端，请设置安装链接
		oks.setInstallUrl(titleUrl);
		oks.setExecuteUrl("kakaoTalkTest://starActivity");
		
		oks.show(this);
	}
	
	/**
	 * Names a ShareSDK Platform action constant for logging; any other value gives UNKNOWN.
	 */
	public static String actionToString(int action) {
		String s;
		switch (action) {
			case Platform.ACTION_USER_INFOR :
				s = "ACTION_USER_INFOR";
				break;
			case Platform.ACTION_SHARE :
				s = "ACTION_SHARE";
				break;
			case Platform.ACTION_FOLLOWING_USER :
				s = "ACTION_FOLLOWING_USER";
				break;
			case Platform.ACTION_TIMELINE :
				s = "ACTION_TIMELINE";
				break;
			case Platform.ACTION_SENDING_DIRECT_MESSAGE :
				s = "ACTION_SENDING_DIRECT_MESSAGE";
				break;
			case Platform.ACTION_GETTING_FRIEND_LIST :
				s = "ACTION_GETTING_FRIEND_LIST";
				break;
			case Platform.ACTION_AUTHORIZING :
				s = "ACTION_AUTHORIZING";
				break;
			default :
				s = "UNKNOWN";
				break;
		}
		return s;
	}
	
	/**
	 * Receives UIHandler messages. For what 2 it shows the receive_rewards string with arg1
	 * formatted in; message 1 from onCreate and all other messages do nothing. Returning false
	 * marks the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 2: {
				String text = getString(R.string.receive_rewards, (msg.arg1));
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}
	
	/**
	 * Starts analytics page timing under the simple class name, resumes push, then repeats the IV
	 * guard. Any exception in this block opens LoginBaseActivity instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {		
			MobclickAgent.onPageStart(getRunningActivityName()); // 统计页面
			MobclickAgent.onResume(this);
			JPushInterface.onResume(this);
			
			if(MCApplication.getInstance().CryptAESIV == null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV)){
				Intent intent = new Intent();
				intent.setClass(this, InitActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			openActivity(LoginBaseActivity.class);
		}
	}
	
	/**
	 * After the IV guard, an absence of more than 10 whole minutes since LastActiveTime stamps the
	 * current time and reopens InitActivity. Example: 11 minutes qualifies, exactly 10 does not. A
	 * stored 0 turns the check off.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(util == null)util = new SharePreferenceUtil(this, "MCSPreferences");
		if(MCApplication.getInstance().CryptAESIV == null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV)){
			Intent intent = new Intent();
			intent.setClass(this, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		long lastactivetime = util.getLongValue("LastActiveTime");
		if ((lastactivetime > 0)
				&& ((System.currentTimeMillis() - lastactivetime) / 1000 / 60) > 10) {
			util.setLongValue("LastActiveTime",
					System.currentTimeMillis());
			openActivity(InitActivity.class);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getRunningActivityName()); // 保持 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
				
	}

	/**
	 * Drops the cached progress dialog so it is not kept past this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			removeDialog(DIALOG_PROGRESS);
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the default Class@hash form of toString and keeps the text between the last dot and
	 * the @. Example: a.b.MainInfoActivity@41a2 gives MainInfoActivity.
	 */
	private String getRunningActivityName() {
		String contextString = this.toString();
		return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
	}

	/**
	 * Restarts the same activity class with a fresh Intent, so the original extras are dropped.
	 */
	private void refresh() {
		finish();
		Intent intent = new Intent(this, getClass());
		startActivity(intent);
	}
	
	/**
	 * The UI work runs on the main thread. It hides progress; "refresh" restarts the activity,
	 * "OutOfMemoryError" stays silent, and any other text shows an error dialog. The error is also
	 * reported to analytics from the calling thread.
	 */
	@Override
	public void onHttpError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(DIALOG_PROGRESS);
				if (error.equals("refresh")) {// 刷新页面
					refresh();
				}
				else if (error.equals("OutOfMemoryError")) {

				} else
					showError("对不起，出错了", error);
			}
		});
		
		System.gc();
		MobclickAgent.reportError(this, error);
	}
	
}
