/*
 * Base activity for the app's screens: on creation it loads the "MCSPreferences" store and the
 * saved AuthKey, registers itself with the application's activity list, and shows an alert when no
 * network is connected. Server calls start at sendRequest, which hands a negative type code to an
 * HttpThread. getRequestContent turns that code into a SOAP endpoint, method and parameters.
 * onParseResponse posts each reply to responseHandler, so parseResponse runs on the main thread,
 * where it drives the version check, the APK download and install, the RSA-wrapped AES key
 * exchange and member caching. The dialog fields titleMsg, errorMsg, progressMsg and canCancel
 * must be set before showDialog, because onCreateDialog reads them and then resets them.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.encrypt.RSAProvider;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.HttpThread;
import com.telvolia.yslpublicapp.http.IJson;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 页面基类，初始化的一些操作也可以在这里做
 */
public class InitBaseActivity extends Activity implements OnClickListener, IJson {

    /**
     * Request type codes are negative and double as the pType/type argument of sendRequest,
     * getRequestContent and parseResponse, so a new code needs a case in both switches;
     * ApplyAESEncryptKey is one of these codes too.
     */
    public final int TYPE_GETRMAPKVERSION = -1;
    public final int TYPE_GETRMAPKUPDATEURL = -2;
    public final int TYPE_GetServerSyncTimeStr = -3;
    public final int ApplyAESEncryptKey = -4;
    public final int TYPE_GETPOINTSBALANCE = -5;
    /**
     * Ids passed to showDialog/removeDialog; onCreateDialog builds each from the message fields
     * below.
     */
    public final int DIALOG_ERROR = 0;
    public final int DIALOG_PROGRESS = 2;
    public final int TYPE_INIT_GETMYMEMBERINFO = -7;
    /**
     * Title and cancel flag are read by onCreateDialog when it builds the next dialog, which then
     * resets them to null and true so a later dialog does not inherit them.
     */
    private String titleMsg = "";
    private Boolean canCancel = true;
    /**
     * Used here only to read the device id sent with the ApplyAESEncryptKey request.
     */
    public TelephonyManager tm;
    /**
     * Text shown by DIALOG_ERROR; showError sets it and onCreateDialog clears it after building
     * the dialog.
     */
    private String errorMsg = "Unkown Error";
    protected SharePreferenceUtil util;
    private NotificationManager notificationManager;
    private Notification notification;
    private Dialog mDialog;
    /**
     * Loaded from preferences in onCreate and sent with the points and member-info requests; an
     * empty value is treated as not logged in by the offline alert.
     */
    protected String AuthKey = "";
    protected static String AnonymousAuthKey = "";

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Same preference file name is reopened in onRestart if util is null, so both read the
        // same keys.
        util = new SharePreferenceUtil(this, "MCSPreferences");

        AuthKey = util.getStringValue("AuthKey");

        try {
            // The contains check keeps an activity from being registered twice; any exception is
            // swallowed so registration can never stop the screen from opening.
            if (!MCApplication.getInstance().mList.contains(this)) {
                MCApplication.getInstance().addActivity(this);
            }
        } catch (Exception ex) {
        }

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Checked once per creation; when offline, the alert's button may send the user to the
        // login screen.
        if (!isConnectInternet()) {
            UnConnectInternet();
        }

        // Turns off the analytics agent's automatic activity-duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Empty default, because this class is itself the click listener; subclasses override it to
     * handle their views.
     */
    @Override
    public void onClick(View arg0) {
    }

    /**
     * Hides the soft keyboard attached to the window of the currently focused view.
     */
    protected void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 获取本地版本
    public int GetLocalVersion() {
        // Returns the installed versionCode, or 0 when the package info cannot be read.
        PackageInfo pi = null;
        try {
            pi = getApplicationContext().getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * Message.what value that onParseResponse uses to route a reply through responseHandler to
     * parseResponse.
     */
    public final int RESPONSE_NEW_INTERFACE = 13;
    /**
     * Formats at most three decimals and drops trailing zeros, for example 2.50 becomes "2.5" and
     * 1.23456 becomes "1.235".
     */
    protected DecimalFormat formatter = new DecimalFormat("#.###");

    /**
     * Returns true when the caller should stop its own handling: on a missing or empty reply, on a
     * failed key exchange, or once the update flow has started. ERRORCODE is 0 for a usable reply
     * and -100 when the response is null or its first property is empty, and -100 only shows a
     * network toast.
     */
    public boolean parseResponse(int pType, Object pResponse) {
        int ERRORCODE = 0;
        boolean hasError = false;
        SoapObject p;

        if (pResponse == null) {
            ERRORCODE = -100;
        } else {
            p = ((SoapObject) pResponse);
            // ksoap2 renders a nil property as "null" and an empty complex element as "anyType{}",
            // so either one counts as no data.
            if (p.getProperty(0).toString().equals("null")
                    || p.getProperty(0).toString().equals("anyType{}")) {
                ERRORCODE = -100;
            }
        }

        p = (SoapObject) pResponse;

        switch (ERRORCODE) {
            case 0:
                switch (pType) {
                    case TYPE_GETRMAPKVERSION:
                        removeDialog(DIALOG_PROGRESS);
                        PackageInfo pi = null;
                        try {
                            pi = getApplicationContext()
                                    .getPackageManager()
                                    .getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Property 0 holds the server's integer version code; it is stored on the
                        // application so the cancel button can persist it later.
                        int serverVersion = Integer.parseInt(p.getProperty(0).toString());
                        MCApplication.getInstance().serverVersion = serverVersion;
                        // Example: local 5 and server 6 reach the prompt. It then shows if the
                        // "IsUpgrade" flag (default true) is set, or if the stored "ServerVersion"
                        // is below 6; the stored value defaults to the server version itself, so a
                        // missing entry alone does not trigger it.
                        if (serverVersion > pi.versionCode) {
                            if (util.getBooleanValue("IsUpgrade", true) || util.getIntValue("ServerVersion", serverVersion) < serverVersion) {

                                new AlertDialog.Builder(this)
                                        .setTitle("提示")
                                        .setMessage("发现新版本，请问是否更新?")
                                        .setNeutralButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        // OK requests the download URL, whose reply reaches
                                                        // the TYPE_GETRMAPKUPDATEURL case and updateApk. The
                                                        // non-cancelable "upgrading" dialog then stays up
                                                        // until the install step exits the app.
                                                        sendRequest(InitBaseActivity.this,
                                                                TYPE_GETRMAPKUPDATEURL, 0);
                                                        AlertDialog.Builder updatingBuilder = new AlertDialog.Builder(InitBaseActivity.this);
                                                        updatingBuilder.setCancelable(false);
                                                        updatingBuilder.setTitle("软件升级中").setMessage("新版本正在下载请稍等进行安装");
                                                        updatingBuilder.create().show();
                                                        dialog.dismiss();
                                                    }

                                                })
                                        .setNegativeButton(
                                                "取消",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // Cancel records the declined version and continues
                                                        // with the AES key exchange as if no update existed.
                                                        util.setIntValue(
                                                                "ServerVersion",
                                                                MCApplication.getInstance().serverVersion);
                                                        sendRequest(InitBaseActivity.this,
                                                                ApplyAESEncryptKey,
                                                                0);
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                            }
                            // Set whenever the server is newer, even when no prompt was shown, so
                            // the caller skips its normal continuation.
                            hasError = true;
                        }
                        break;
                    case TYPE_GETPOINTSBALANCE:
                        break;
                    case TYPE_GetServerSyncTimeStr:
                        break;
                    case ApplyAESEncryptKey:
                        // "0" in property 0 means success; properties 1 and 2 carry the AES key
                        // and IV encrypted with the public key sent in the request. They are
                        // decrypted with the matching private key held on the application. A
                        // decryption failure is only printed and leaves the previous key and IV in
                        // place.
                        if (p.getProperty(0).toString().equals("0")) {
                            PrivateKey privatekey;
                            try {
                                privatekey = RSAProvider
                                        .getPrivateKey(MCApplication.getInstance().rsakeys.RSAPrivateKey);
                                MCApplication.getInstance().CryptAESKey = RSAProvider
                                        .decryptByPrivateKey(privatekey,
                                                p.getProperty(1).toString());
                                MCApplication.getInstance().CryptAESIV = RSAProvider
                                        .decryptByPrivateKey(privatekey,
                                                p.getProperty(2).toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showShortToast("与服务器通信失败！");
                            hasError = true;
                        }
                        break;
                    case TYPE_GETRMAPKUPDATEURL:
                        removeDialog(DIALOG_PROGRESS);
                        // Property 0 is the APK download URL; the case returns true because the
                        // app exits once the install is launched.
                        String apkFileUrl = p.getProperty(0).toString();
                        updateApk(apkFileUrl);
                        hasError = true;
                        break;
                    case TYPE_INIT_GETMYMEMBERINFO:
                        // Property 0 is AES-encrypted JSON of a Member; it is decrypted, parsed
                        // with Gson and saved under "Member" in preferences for other screens.
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<Member>() {
                        }.getType();

                        Member mb = gson.fromJson(
                                new AESProvider().decrypt(p.getProperty(0).toString()),
                                collectionType);

                        util.setObjectValue("Member", mb);

                        break;
                    default:
                        break;
                }
                break;
            case -100:
                // Both a null reply and an empty first property land here.
                showShortToast("您的网络不太给力！");
                hasError = true;

                break;
            default:
                showError("错误", "未知错误");
                hasError = true;
                break;
        }

        return hasError;
    }

    /**
     * Unlike showShortToast, this ignores null or empty text instead of showing a blank toast.
     */
    public void showToast(String info) {
        if (null != info && !info.equals("")) {
            Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 展示错误信息dialog
     *
     * @param title
     * @param error
     */
    public void showError(String title, String error) {
        // Fields are set first and the dialog is rebuilt on the UI thread, so this can be called
        // from the HTTP worker thread; nothing is shown once the activity is finishing.
        errorMsg = error;
        titleMsg = title;
        if (!this.isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_ERROR);// 按返回键关闭的对话框仍被缓存，带着旧信息
                    showDialog(DIALOG_ERROR);
                }
            });
        }
    }

    private String progressMsg = "";

    /**
     * 展示进度条
     *
     * @param title
     * @param progress
     * @param positiveBtntxt
     * @param positiveClickListener
     * @param _canCancel
     */
    public void showProgress(String title, String progress, String positiveBtntxt,
                             OnClickListener positiveClickListener, boolean _canCancel) {
        // showDialog reuses a cached dialog until removeDialog is called, so new text only appears
        // after DIALOG_PROGRESS has been removed, as parseResponse, UnConnectInternet and
        // onHttpError do.
        progressMsg = progress;
        titleMsg = title;
        canCancel = _canCancel;
        if (!this.isFinishing()) {
            showDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * show dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A plain Dialog is returned for ids this switch does not handle.
        Dialog dialog = new Dialog(this);
        switch (id) {
            // 展示错误信息
            case DIALOG_ERROR:
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                mBuilder.setMessage(errorMsg);
                mBuilder.setTitle(titleMsg);
                mBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_ERROR);
                    }
                });
                dialog.setCancelable(canCancel);
                canCancel = true;
                // Clearing after use means a later showDialog without showError builds an empty
                // message.
                errorMsg = null;
                titleMsg = null;
                dialog = mBuilder.create();
                break;
            // Builds a title-less dialog from the dialog_progress layout on a transparent
            // background and shows it directly; any Exception or OutOfMemoryError is swallowed,
            // leaving the plain Dialog as the result.
            case DIALOG_PROGRESS:
                try {
                    Dialog ad = new Dialog(this);
                    ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ad.setCancelable(canCancel);
                    canCancel = true;
                    // 加载自定义样式
                    View sv = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null, false);
                    // The layout's default tip text is kept when no progress message was given.
                    if (!TextUtils.isEmpty(progressMsg)) {
                        TextView tv = (TextView) sv.findViewById(R.id.txtTips);
                        tv.setText(progressMsg);
                    }
                    titleMsg = null;
                    if (ad != null && !ad.isShowing()) {
                        ad.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 透明背景
                        ad.getWindow().setContentView(sv);
                        ad.show();
                    }
                    dialog = ad;
                } catch (Exception ex) {
                } catch (OutOfMemoryError ex) {
                }
                break;
        }
        // mDialog always refers to the most recently built dialog.
        mDialog = dialog;
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Only logs for the progress dialog; the cached dialog keeps the text it was built with.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_PROGRESS:
                Log.d("cody", "onPrepareDialog");
                break;
            default:
                break;
        }
    }

    // ------------------------------------网络------------------------------------------//

    /**
     * 当前网络无连接
     */
    private void UnConnectInternet() {
        // Removes any progress dialog so it does not stay behind the offline alert.
        removeDialog(DIALOG_PROGRESS);
        AlertDialog alertInternet = new AlertDialog.Builder(this).setMessage(
                "对不起，您未连接到稳定的网络，请稍后再试！").setNeutralButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        long lastactivetime = util
                                .getLongValue("LastActiveTime");

                        MCLog.v("time32", AuthKey);
                        MCLog.v("time33",
                                String.valueOf(MCApplication.getInstance()
                                        .GetMaxUnlinkedTime()));

                        // 未登录，或离线时间超过上限时重新登录
                        if ("".equals(AuthKey) || lastactivetime > 0
                                && (System.currentTimeMillis() - lastactivetime) / 1000 / 60
                                > MCApplication.getInstance().GetMaxUnlinkedTime()) {

                            MCLog.v("time33",
                                    String.valueOf(MCApplication.getInstance()
                                            .GetMaxUnlinkedTime()));

                            // Resetting to 0 stops the timeout branch from firing again until a
                            // new active time is saved.
                            util.setLongValue("LastActiveTime", 0);

                            Intent applogin = new Intent(InitBaseActivity.this,
                                    LoginBaseActivity.class);
                            startActivity(applogin);
                        }

                    }

                }).show();
    }

    /**
     * True as soon as any network reports CONNECTED; a null array or no connected entry gives
     * false.
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发送请求
     *
     * @param pTarget
     * @param pType
     * @param issilent
     */
    public void sendRequest(IJson pTarget, int pType, int issilent) {
        // Each request gets its own HttpThread; pTarget is an IJson, whose getRequestContent and
        // onParseResponse this class implements, and issilent is passed through unchanged.
        HttpThread thread = new HttpThread();
        thread.sendHttpRequest(pTarget, pType, issilent);
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        Map<String, Object> params;
        RemoteProcessCall entitiy = null;
        switch (type) {
            case TYPE_GETRMAPKVERSION:
                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/APKAutoUpdate.asmx";
                entitiy.Method = "GetMClubAPKVersion";
                params = new HashMap<String, Object>();
                entitiy.Params = params;
                break;
            case TYPE_GETPOINTSBALANCE:
                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                entitiy.Method = "GetPointsBalance";
                params = new HashMap<String, Object>();

                params.put("AuthKey", AuthKey);
                entitiy.Params = params;
                break;
            case TYPE_GETRMAPKUPDATEURL:
                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/APKAutoUpdate.asmx";
                entitiy.Method = "GetMClubAPKUpdateURL";
                params = new HashMap<String, Object>();
                entitiy.Params = params;
                break;
            case TYPE_GetServerSyncTimeStr:
                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                entitiy.Method = "GetServerSyncTimeStr";
                params = new HashMap<String, Object>();
                entitiy.Params = params;
                break;
            case ApplyAESEncryptKey:
                // The RSA key pair is created only once and kept on the application, so the
                // private key parseResponse uses matches the modulus and exponent sent here; if
                // initKey fails, rsakeys stays null.
                if (MCApplication.getInstance().rsakeys == null) {
                    try {
                        MCApplication.getInstance().rsakeys = RSAProvider.initKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                entitiy.Method = "ApplyAESEncryptKey";
                params = new HashMap<String, Object>();
                params.put("DeviceCode", tm.getDeviceId());
                params.put("Modulus", MCApplication.getInstance().rsakeys.Modulus);
                params.put("Exponent", MCApplication.getInstance().rsakeys.Exponent);
                entitiy.Params = params;
                break;
            case TYPE_INIT_GETMYMEMBERINFO:
                entitiy = new RemoteProcessCall();
                entitiy.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                entitiy.Method = "GetMyMemberInfoJson";
                params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                entitiy.Params = params;
                break;
            default:
                break;
        }

        return entitiy;
    }

    @Override
    public void onParseResponse(int type, SoapObject response) {
        // The type goes in arg1 and the SoapObject in obj, so responseHandler can hand both to
        // parseResponse on the main thread.
        Message msg = Message.obtain(responseHandler, RESPONSE_NEW_INTERFACE,
                type, 0, response);
        responseHandler.sendMessage(msg);
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity,
     * where dialogs and toasts may be shown.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE_NEW_INTERFACE:
                    parseResponse(msg.arg1, msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void toLogin() {
        Intent intent = new Intent(this, LoginBaseActivity.class);
        startActivity(intent);
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * A flag of -1 keeps the intent's default flags; any other value replaces them all.
     */
    protected void openActivity(Class<?> pClass, int flag, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        if (flag != -1)
            intent.setFlags(flag);
        startActivity(intent);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }

        startActivity(intent);
    }

    /**
     * Only the target class is set, so the caller's extras and flags on the intent are kept.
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
     * 版本更新
     */
    protected void getUpdateLink() {
        // Forced update prompt: "更新" requests the download URL and shows a non-cancelable progress
        // notice, while "取消" ends the whole process.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("软件升级")
                .setMessage("发现新版本,请更新后使用.")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        sendRequest(InitBaseActivity.this, TYPE_GETRMAPKUPDATEURL, 0);
                        dialog.dismiss();
                        AlertDialog.Builder updatingBuilder = new AlertDialog.Builder(InitBaseActivity.this);
                        updatingBuilder.setCancelable(false);
                        updatingBuilder.setTitle("软件升级中").setMessage("新版本正在下载请稍等进行安装");
                        updatingBuilder.create().show();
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
     * Shows a progress notification and downloads the APK into a Telvolia folder on external
     * storage, refreshing the percentage on each callback. On success it removes the notification,
     * opens the package installer on the downloaded file, sets IsFirstLogin to false and exits the
     * application.
     */
    protected void updateApk(String urlAddr) {
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.newlogo;
        notification.tickerText = "APK下载中";
        final RemoteViews contentView = new RemoteViews(this.getPackageName(),
                R.layout.downnotification);

        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView
                .setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;

        // Tapping the notification opens InitActivity; SINGLE_TOP reuses it if it is already on
        // top.
        Intent updateIntent = new Intent(this, InitActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                updateIntent, 0);
        notification.contentIntent = pendingIntent;

        // R.id.notificationProgress also serves as the notification id, so later notify calls
        // update the same entry and cancel removes it.
        notificationManager.notify(R.id.notificationProgress, notification);
        Attachment att = new Attachment();

        att.setAttName(urlAddr);
        att.setExtName("apk");
        att.setGUID("YSLPUBAPP");
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telvolia";

        MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir, att,
                new MODCallback() {
                    @Override
                    public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                        // Only SUCCESS is handled; other error codes leave the notification
                        // showing its last percentage.
                        if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                            notificationManager.cancel(R.id.notificationProgress);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File f = new File(obj.toString());
                            intent.setDataAndType(Uri.fromFile(f),
                                    "application/vnd.android.package-archive");
                            startActivity(intent);

                            util.setBooleanValue("IsFirstLogin", false);

                            ((MCApplication) getApplication()).exit();

                        }

                    }

                    @Override
                    public void onDownloadSize(int size) {
                        // size is shown as a percentage of a 0 to 100 bar, for example 40 gives
                        // "40%" and a bar filled 40 of 100.
                        contentView.setTextViewText(R.id.notificationPercent,
                                size + "%");
                        contentView.setProgressBar(R.id.notificationProgress,
                                100, size, false);

                        notificationManager.notify(R.id.notificationProgress,
                                notification);
                    }
                });

    }


    @Override
    protected void onRestart() {
        super.onRestart();

        if (util == null) {
            util = new SharePreferenceUtil(this, "MCSPreferences");
        }

        // The current IV is copied into preferences under "key" before it is checked.
        util.setStringValue("key", MCApplication.getInstance().CryptAESIV);

        // Without an IV the key exchange has not completed in this process, so startup is repeated
        // through InitActivity.
        if (MCApplication.getInstance().CryptAESIV == null)
            openActivity(InitActivity.class);

        long lastactivetime = util.getLongValue("LastActiveTime");
        // Minutes since the last recorded activity. Example: 15 minutes is more than 10, so the
        // timestamp is refreshed and InitActivity is reopened; 5 minutes, or no recorded time,
        // does nothing.
        long res = (System.currentTimeMillis() - lastactivetime) / 1000 / 60;
        if (lastactivetime > 0) {
            if (res > 10) {
                util.setLongValue("LastActiveTime", System.currentTimeMillis());
                openActivity(InitActivity.class);
            }
        }

    }

    private void refresh() {
        finish();
        Intent intent = new Intent(this, getClass());
        startActivity(intent);
    }

    @Override
    public void onHttpError(final String error) {
        // A failure while on InitActivity moves to LoginTypeActicity instead of showing a dialog;
        // other screens remove the progress dialog and show the error on the UI thread.
        if (this.getLocalClassName().indexOf("InitActivity") >= 0) {

            openActivity(LoginTypeActicity.class);
        } else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    showError("对不起，出错了", error);
                }
            });
        }

        // The error is reported for every screen, including the InitActivity branch.
        MobclickAgent.reportError(this, error);// 把错误报告给友盟
    }
}
