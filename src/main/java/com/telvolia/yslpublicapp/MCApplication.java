/*
 * Application subclass holding shared state for the app: open activities, crypto keys, location,
 * and preference access through SharePreferenceUtil. onCreate sets up JPush and the CrashHandler,
 * then starts a polling loop. HeardThread posts a message to handler every two minutes. The
 * handler reads AuthKey from preferences and, if it is non-empty, starts an HttpThread with this
 * object as the IJson. getRequestContent builds the SOAP call, and onParseResponse either records
 * the last active time or, on -100, stops polling, clears the key and opens the login screen.
 */
package com.telvolia.yslpublicapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.encrypt.RSAProvider;
import com.telvolia.yslpublicapp.http.HttpThread;
import com.telvolia.yslpublicapp.http.IJson;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.LoginBaseActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MCApplication extends Application implements IJson {
	/**
	 * Assigned in onCreate; getInstance builds a plain new object only if it is called while this
	 * is still null.
	 */
	private static MCApplication instance;  
	/**
	 * Activities stay here in the order they were added. exit finishes each one, and
	 * onParseResponse picks the first one that is not finishing.
	 */
	public List<Activity> mList = new LinkedList<Activity>();
	private SharePreferenceUtil util;
	private String AuthKey;
	public String DownLoadUrl;
	public String CryptAESKey = "";//AES交换密钥
	public String CryptAESIV = "";//AES向量
	public boolean isFirstLogin = true;
	private int MAXUNLINKEDTIME=1;//未操作的最大时间
	public int GetMaxUnlinkedTime(){
		return MAXUNLINKEDTIME;
	}
	private boolean runGetMsg=false;
	private Thread heardThread;
	public  static synchronized MCApplication getInstance() {  
		if (null == instance) {  
			instance = new MCApplication();  
		}  
		return instance;  
	} 
	
	public static AMapLocation clocation;
	public AMapLocation location = null;//客户端当前定位
	public RSAProvider.RSAKeys rsakeys;//公私匙
	 public  int PlatInt;//通过平台查询的平台级别
	 public int serverVersion=0;
	 public int MessageCount=0;
	public void addActivity(Activity activity) {  
		mList.add(activity);  
	}
	 
	/**
	 * The finally block kills the process even if finishing an activity throws.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (null != activity) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
        JPushInterface.setDebugMode(false); 
        JPushInterface.init(this);     		// 初始化 JPush
		CrashHandler crashHandler=CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		util=new SharePreferenceUtil(getApplicationContext(),"MCSPreferences");
		// Reset to 0 at each start; each poll that does not return -100 overwrites it with the
		// current time.
		util.setLongValue("LastActiveTime", 0);
		// The old flag is read before false is written, so isFirstLogin is true only on a launch
		// where the preference was not yet stored.
		isFirstLogin=util.getBooleanValue("IsFirstLogin", true);
		util.setBooleanValue("IsFirstLogin", false);
		runGetMsg=true;
		// The first loop runs in background mode, so the first poll comes after the first
		// two-minute sleep.
		heardThread=new Thread(new HeardThread(false));
		heardThread.start();//自动获取新消息
	}
	
    /**
     * Does nothing while a loop is running. Otherwise it recreates util if needed and starts a
     * fresh thread in the given mode.
     */
    public void getNewMsg(boolean isForeground){
    	if(!this.runGetMsg){
    		if(util==null)util=new SharePreferenceUtil(getApplicationContext(),"MCSPreferences");
    		runGetMsg=true;
    		heardThread=new Thread(new HeardThread(isForeground));
    		heardThread.start();//自动获取新消息
    	}
    }
    
    /**
     * Clearing the flag before interrupting means the sleeping thread wakes with an exception,
     * loops back and fails the while test. heardThread must already exist, which onCreate ensures.
     */
    public void stopGetNewMsg(){
    	runGetMsg=false;
    	heardThread.interrupt();
    }
    
	private class HeardThread implements Runnable
	{
		boolean IsForeground=false;
		public HeardThread(boolean _IsForeground)
		{
			IsForeground=_IsForeground;
		}
		@Override
		public void run()
		{	
			Looper.prepare();
			// The identity check ends an older thread once getNewMsg has stored a newer one in
			// heardThread, so only one loop keeps polling.
			while(runGetMsg&&heardThread==Thread.currentThread())
			{
				try{
					// Foreground mode polls at once and then waits; background mode waits first.
					// Either way, polls come every 120000 ms.
					if(IsForeground){
						Message message=new Message();
						message.what=TYPE_HANDLE_WHAT_GETNEWMSG;
						handler.sendMessage(message);
						Thread.sleep(2*60*1000);//每两分钟查询一次
					}
					else{
						Thread.sleep(2*60*1000);//每两分钟查询一次
						Message message=new Message();
						message.what=TYPE_HANDLE_WHAT_GETNEWMSG;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    /**
     * Created during field setup with no Looper argument, so it is bound to the looper of the
     * thread that constructs the application, and handleMessage runs there.
     */
    private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case TYPE_HANDLE_WHAT_GETNEWMSG:
				AuthKey=util.getStringValue("AuthKey");
				// Only a mask is logged, never the key itself; getStringValue must not return
				// null, or equals throws.
				MCLog.v("old authkey:",AuthKey.equals("")?"":"***");
				if(!AuthKey.equals("")) GetNewMSG(AuthKey);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
    };
    /**
     * The index passed is the one that getRequestContent and onParseResponse switch on for the
     * poll request.
     */
    private void GetNewMSG(String Key)
	{
		HttpThread httpThread=new HttpThread();
		httpThread.sendHttpRequest(this, TYPE_GET_NEW_AUTHKEY, 0L);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	/**
	 * Both are 0 but are used in separate places: one as an HTTP request index, the other as a
	 * Handler message code.
	 */
	private static final int TYPE_GET_NEW_AUTHKEY = 0;
	private static final int TYPE_HANDLE_WHAT_GETNEWMSG = 0;

	@Override
	public RemoteProcessCall getRequestContent(int index) {
		RemoteProcessCall myWS = null;
		switch (index) {
		case TYPE_GET_NEW_AUTHKEY:
			myWS = new RemoteProcessCall();
			myWS.REMOTE ="http://203.0.113.10/MClubIF3/UserLogin.asmx";
			myWS.Method = "Login_GetNewMsg";
			Map<String, Object> params =new HashMap<String, Object>();
			// Sends the AuthKey that the handler last read from preferences.
			params.put("AuthKey", AuthKey);
			myWS.Params=params;
			break;
		default:
			break;
		}
		return myWS;
	}

	@Override
	public void onParseResponse(int what, SoapObject result) {
		switch (what) {
		case TYPE_GET_NEW_AUTHKEY:
			// parseInt throws NumberFormatException if the property is not an integer string; -100
			// is handled as the signal to log the user out.
			int count = Integer.parseInt((result.getProperty("Login_GetNewMsgResult")).toString());
			if(count==-100){
				stopGetNewMsg();
				util.setStringValue("AuthKey", "");
				Toast.makeText(getApplicationContext(),"", Toast.LENGTH_LONG).show();
				Activity curActivity=null;
				// Looks for the first activity in mList that is non-null and not finishing; if
				// none is found, the login screen is not opened.
				for (Activity activity : instance.mList) {
					if(activity!=null&&!activity.isFinishing()) {
						curActivity=activity;
						break;
					}
				}
				if(curActivity!=null){
					Intent thisIntent = new Intent(curActivity, LoginBaseActivity.class);
					thisIntent.putExtra("LOGIN_REASON", 1);
					curActivity.startActivity(thisIntent);
				}
			}
			else{
				//更新最后活动时间
				util.setLongValue("LastActiveTime", System.currentTimeMillis());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpError(String err) {
	}

}
