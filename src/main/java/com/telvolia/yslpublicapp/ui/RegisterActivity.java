/*
 * Drives phone-number registration as a chain of SOAP calls. Each call is started by sendRequest
 * with a type code: getRequestContent builds the request for that code, and parseResponse handles
 * the reply and often starts the next call. An anonymous login on creation obtains
 * AnonymousAuthKey for the calls made before an account exists. The get-code button checks that
 * the mobile is free and then sends an SMS code, keeping VerifyID. Submitting validates the form,
 * verifies the code, registers, logs in, stores the member and user records, and optionally binds
 * a third-party account before opening AssociatorInfoActivity.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ToastUtil;
import com.telvolia.yslpublicapp.util.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class RegisterActivity extends BaseActivity
{
    // 当前使用的接口的序号
    private static final int TYPE_USERREGISTER = 0;

    /**
     * These type codes go to sendRequest and come back as the type argument of getRequestContent
     * and parseResponse, so each value must stay unique within this activity.
     */
    private static final int TYPE_LOGIN = 1;

    private static final int TYPE_GETMYMEMBERINFO = 2;

    private static final int TYPE_CHECKMOBILE = 3;

    private static final int TYPE_SENDVERIFYCODE = 4;

    private static final int TYPE_VERIFYCODE = 5;

    private static final int TYPE_ANONYMOUS_LOGIN = 6;

    private static final int TYPE_Login_GetCurrentUserJson = 7;

    private static final int TYPE_UserBindThirdAccount = 8;

    private EditText registerPhoneET;

    private EditText userNameET;

    private EditText userPwdET;

    private EditText confirmUserPwdET;

    private EditText userEmailET;

    private EditText checksumET;

    private String mobile;

    private String userName;

    private String checksum;

    private String userPwd;

    private String userEmail;

    /**
     * Set from the SendVerifyCode reply and sent back with the typed code in VerifyCode; it stays
     * 0 until a code has been sent by this activity instance.
     */
    private int VerifyID;

    /**
     * Read from the "third" extra. 1 chains a third-party bind after login, 0 goes straight to
     * AssociatorInfoActivity, and any other value stops once the user info is stored.
     */
    private int third = 0;
    /**
     * Cleared when an SMS code is sent and set back by a timer one minute later; checkMoble
     * refuses to request another code while it is false.
     */
    private boolean canGetCheckCode = true;
    /**
     * From the "isMain" extra; when true, back navigation reopens MainInfoActivity instead of
     * returning to the previous screen.
     */
    private boolean isMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        isMain = getIntent().getBooleanExtra("isMain", false);
        third = getIntent().getIntExtra("third", 0);
        initView();
        // Anonymous login runs first so that AnonymousAuthKey exists for CheckMobile,
        // SendVerifyCode, VerifyCode and UserRegister, which all send it.
        sendRequest(this, TYPE_ANONYMOUS_LOGIN, 0);
    }

    // 初始化页面内容
    private void initView()
    {
        ((TextView) findViewById(R.id.txtTitle))
                .setText("注册");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.funBtn).setOnClickListener(this);
        findViewById(R.id.getChecksumBtn).setOnClickListener(this);
        registerPhoneET = (EditText) findViewById(R.id.registerPhone);
        userNameET = (EditText) findViewById(R.id.userName);
        userNameET.setText(mobile);
        userPwdET = (EditText) findViewById(R.id.userPwd);
        confirmUserPwdET = (EditText) findViewById(R.id.confirmUserPwd);
        userEmailET = (EditText) findViewById(R.id.userEmail);
        checksumET = (EditText) findViewById(R.id.checksumET);
    }

    // 检测手机号是否已经注册
    private void checkMoble()
    {
        // mobile is captured only here, so the later verify, register and login requests reuse
        // this value even if the field is edited afterwards.
        mobile = registerPhoneET.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showShortToast("请输入手机号!");
        }
        else {
            // The cooldown is checked before any network call, so while it runs the mobile check
            // is skipped as well.
            if (canGetCheckCode) {
                showProgress(null, getString(R.string.loading_data), null,
                        null, true);
                sendRequest(this, TYPE_CHECKMOBILE, 0);
            }
            else {
                Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    // 验证验证码
    private void verifyCode()
    {
        // The code is sent together with the VerifyID from the last SendVerifyCode reply and the
        // mobile captured by checkMoble.
        checksum = checksumET.getText().toString().trim();
        if (TextUtils.isEmpty(checksum)) {
            showShortToast("请先输入验证码!");
        }
        else {
            showProgress(null, getString(R.string.loading_data), null, null,
                    true);
            // UserRegister is only sent after this call's reply returns 0.
            sendRequest(this, TYPE_VERIFYCODE, 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.getChecksumBtn:
                checkMoble();
                break;
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.funBtn:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // From a main-screen entry, back reopens MainInfoActivity with isFirst set and CLEAR_TOP,
        // then finishes this screen instead of simply popping the stack.
        if (isMain) {
            Intent i = new Intent(this, MainInfoActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("isFirst", true);
            startActivity(i);
            System.gc();
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    // 注册信息是否提交正确
    private void register()
    {
        // Passwords must match, and the email, if given, must pass Util.emailFormat. The flow then
        // continues through verifyCode rather than registering directly.
        userName = userNameET.getText().toString().trim();
        userPwd = userPwdET.getText().toString().trim();
        String confirmUserPwd = confirmUserPwdET.getText().toString().trim();
        userEmail = userEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            userName = mobile;
        }
        // Password length is not checked locally; a too-short password is only reported through
        // the -1014 register reply.
        if (userPwd.equals(confirmUserPwd)) {
            if (TextUtils.isEmpty(userEmail)
                    || Util.emailFormat(userEmail)) {
                verifyCode();// 注册
            }
            else {
                Toast.makeText(this, "邮箱格式不正确，请重新输入!",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(this, "密码不一致，请重新输入!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type)
    {
        // The base class gets the first chance to build the request; only a null from it falls
        // through to this activity's types.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        switch (type) {
            case TYPE_ANONYMOUS_LOGIN:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "LoginEx2";
                Map<String, Object> params = new HashMap<String, Object>();
                // Fixed anonymous credentials are used, with the password AES-encrypted the same
                // way as a real login.
                params.put("UserName", "anonymity");
                params.put("EncryptPassword", new AESProvider()
                        .encrypt("anonymity"));
                // tm comes from the base class; its device ID is sent as DeviceCode on both login
                // calls.
                params.put("DeviceCode", tm.getDeviceId());
                remoteProcessCall.Params = params;
                return remoteProcessCall;
            case TYPE_LOGIN:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "LoginEx2";
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                // Logs in with the phone number captured in checkMoble, not with userName, plus
                // the password typed into the form.
                paramsMap.put("UserName", mobile);
                paramsMap.put("EncryptPassword", new AESProvider()
                        .encrypt(userPwd));
                paramsMap.put("DeviceCode", tm.getDeviceId());
                remoteProcessCall.Params = paramsMap;
                return remoteProcessCall;
            case TYPE_Login_GetCurrentUserJson:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "Login_GetCurrentUserJson";
                Map<String, Object> GetCurrentUserJsonMap = new HashMap<String, Object>();
                // AuthKey here is the session key saved by the TYPE_LOGIN reply, not the anonymous
                // key.
                GetCurrentUserJsonMap.put("AuthKey", AuthKey);
                remoteProcessCall.Params = GetCurrentUserJsonMap;
                return remoteProcessCall;
            case TYPE_GETMYMEMBERINFO:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                remoteProcessCall.Method = "GetMyMemberInfoJson";
                Map<String, Object> GetMyMemberInfoMap = new HashMap<String, Object>();
                GetMyMemberInfoMap.put("AuthKey", AuthKey);
                remoteProcessCall.Params = GetMyMemberInfoMap;
                return remoteProcessCall;
            case TYPE_UserBindThirdAccount:
                Platform plat = null;
                // PlatInt picks the ShareSDK platform (1 Wechat, 2 SinaWeibo, 4 QQ), and the same
                // number is sent unchanged as AccountClassify.
                switch (MCApplication.getInstance().PlatInt) {
                    case 1:
                        plat = ShareSDK.getPlatform(Wechat.NAME);
                        break;
                    case 2:
                        plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        break;
                    case 4:
                        plat = ShareSDK.getPlatform(QQ.NAME);
                        break;
                    default:
                        break;
                }
                // The third-party user ID is read from the platform's stored ShareSDK data instead
                // of being taken from this form.
                String userID = plat.getDb().getUserId();
                if (userID.equals("") || userID.equals(null)) {
                    ToastUtil.show(this, "获取第三方信息失败");
                }
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "UserBindThirdAccount";
                Map<String, Object> UserBindThirdAccountMap = new HashMap<String, Object>();
                UserBindThirdAccountMap.put("AuthKey", AuthKey);
                UserBindThirdAccountMap.put("AccountClassify",
                        MCApplication.getInstance().PlatInt);
                UserBindThirdAccountMap.put("ThirdUserID", userID);
                remoteProcessCall.Params = UserBindThirdAccountMap;
                return remoteProcessCall;
            case TYPE_USERREGISTER:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "UserRegister";
                Map<String, Object> registerParams = new HashMap<String, Object>();
                // Calls made before an account exists authenticate with AnonymousAuthKey from the
                // anonymous login.
                registerParams.put("AuthKey", AnonymousAuthKey);
                registerParams.put("mobile", mobile);
                registerParams.put("username", userName);
                // The password is AES-encrypted with AESProvider before sending, the same way the
                // login request encrypts it.
                registerParams.put("pwd", new AESProvider().encrypt(userPwd));
                registerParams.put("email", userEmail);
                remoteProcessCall.Params = registerParams;
                return remoteProcessCall;
            case TYPE_CHECKMOBILE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "CheckMobile";
                Map<String, Object> CheckMobileMap = new HashMap<String, Object>();
                CheckMobileMap.put("AuthKey", AnonymousAuthKey);
                CheckMobileMap.put("mobile", mobile);
                remoteProcessCall.Params = CheckMobileMap;
                return remoteProcessCall;
            case TYPE_SENDVERIFYCODE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
                remoteProcessCall.Method = "SendVerifyCode";
                Map<String, Object> sendVerifyCodeMap = new HashMap<String, Object>();
                sendVerifyCodeMap.put("AuthKey", AnonymousAuthKey);
                // Classify is sent as the string "1"; RegisterGetCheckCodeActivity sends the same
                // value for its code request.
                sendVerifyCodeMap.put("Classify", "1");
                sendVerifyCodeMap.put("Mobile", mobile);
                remoteProcessCall.Params = sendVerifyCodeMap;
                return remoteProcessCall;
            case TYPE_VERIFYCODE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
                remoteProcessCall.Method = "VerifyCode";
                Map<String, Object> verifyCodeMap = new HashMap<String, Object>();
                verifyCodeMap.put("AuthKey", AnonymousAuthKey);
                verifyCodeMap.put("Mobile", mobile);
                // VerifyID ties the typed code to the SendVerifyCode request that issued it.
                verifyCodeMap.put("VerifyID", VerifyID);
                verifyCodeMap.put("Code", checksum);
                remoteProcessCall.Params = verifyCodeMap;
                return remoteProcessCall;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean parseResponse(int type, Object rootObject)
    {
        // The progress dialog is dismissed first, so every handler below that chains another call
        // shows it again.
        removeDialog(DIALOG_PROGRESS);
        // A true from the base class means it consumed this reply, and the switch below is
        // skipped.
        if (super.parseResponse(type, rootObject)) {
            return true;
        }
        SoapObject returnsRootObject = (SoapObject) rootObject;
        switch (type) {
            case TYPE_USERREGISTER:// 用户注册返回
                // Property 0 is the numeric result. 0 means success, each listed negative code
                // maps to one message, and any other value shows nothing.
                int returnCode = Integer.parseInt(returnsRootObject
                        .getProperty(0).toString());
                Log.d("dev", "UserRegister:" + returnCode);
                if (returnCode == 0) {
                    Toast.makeText(this, "注册成功!", Toast.LENGTH_SHORT)
                            .show();
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    // Login reuses the mobile and userPwd fields still held from the form.
                    sendRequest(this, TYPE_LOGIN, 0);// 注册成功之后自动直接登陆
                }
                else
                    if (returnCode == -1011) {
                        removeDialog(DIALOG_PROGRESS);
                        Toast.makeText(this, "用户名已被其他用户注册!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    else
                        if (returnCode == -1012) {
                            removeDialog(DIALOG_PROGRESS);
                            Toast.makeText(this,
                                    "您提供的Email邮箱地址已被注册过!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                            if (returnCode == -1013) {
                                removeDialog(DIALOG_PROGRESS);
                                Toast.makeText(this, "手机号码已被注册!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                                if (returnCode == -1014) {
                                    removeDialog(DIALOG_PROGRESS);
                                    Toast.makeText(this, "密码长度不能小于6位!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                else
                                    if (returnCode == -1010) {
                                        removeDialog(DIALOG_PROGRESS);
                                        Toast.makeText(this, "用户注册失败!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                break;
            case TYPE_LOGIN:
                // The session key is property 1 of the login reply. Saving it under "AuthKey"
                // replaces the anonymous key stored earlier under the same name.
                AuthKey = returnsRootObject.getProperty(1).toString();
                util.setStringValue("UserName", mobile + "");
                util.setStringValue("AuthKey", AuthKey);
                // 登录成功后获取会员信息
                showProgress(null, getString(R.string.loading_data), null,
                        null, true);
                sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
                break;
            case TYPE_GETMYMEMBERINFO:
                Member member = new Member();
                Gson gson = new Gson();
                Type type1 = new TypeToken<Member>() {
                }.getType();
                // The reply is AES-encrypted JSON: it is decrypted first and then mapped onto
                // Member by Gson.
                member = gson.fromJson(
                        new AESProvider().decrypt(returnsRootObject
                                .getProperty(0).toString()), type1);
                util.setObjectValue("Member", member);
                showProgress(null, getString(R.string.loading_data), null,
                        null, true);
                sendRequest(this, TYPE_Login_GetCurrentUserJson, 0);// 获取会员成功之后自动获取用户信息
                break;
            case TYPE_Login_GetCurrentUserJson:// 用户登陆信息，判断用户是否登陆成功
                UserInfo userInfo = new UserInfo();
                Gson gson1 = new Gson();
                Type type2 = new TypeToken<UserInfo>() {
                }.getType();
                String resultstr = returnsRootObject.getProperty(0).toString();
                // A literal "null" string means the server returned no user for this AuthKey; the
                // screen stays open and only shows a toast.
                if (resultstr.equals(null) || resultstr.equals("null")) {
                    Toast.makeText(this, "无效的用户，请退出重新登陆", Toast.LENGTH_LONG)
                            .show();
                }
                else {
                    userInfo = gson1.fromJson(
                            new AESProvider().decrypt(resultstr), type2);
                    util.setObjectValue("UserInfo", userInfo);
                    // third decides the exit: 1 chains the bind call, 0 opens
                    // AssociatorInfoActivity, and other values leave this screen as it is.
                    if (third == 1) {
                        showProgress(null, getString(R.string.loading_data),
                                null, null, true);
                        sendRequest(this, TYPE_UserBindThirdAccount, 0);
                    }
                    else
                        if (third == 0) {
                            Intent i = new Intent(this,
                                    AssociatorInfoActivity.class);
                            // CLEAR_TOP closes any activities above an existing
                            // AssociatorInfoActivity in the task, and finish drops this screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                }
                break;
            case TYPE_UserBindThirdAccount:
                int thirdbindresult = Integer.parseInt(returnsRootObject
                        .getProperty(0).toString());
                // Whatever the bind result, the flow moves on to AssociatorInfoActivity; only
                // result 0 adds a success toast.
                if (thirdbindresult == 0) {
                    Toast.makeText(this, "您已成功绑定雅妈账号~",
                            Toast.LENGTH_LONG).show();
                }
                Intent i = new Intent(this,
                        AssociatorInfoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            case TYPE_CHECKMOBILE:
                String checkMobile = returnsRootObject.getProperty(0)
                        .toString();
                // "true" means the number is not yet registered, so an SMS code is requested next;
                // any other value is treated as already registered.
                if ("true".equals(checkMobile)) {
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    sendRequest(this, TYPE_SENDVERIFYCODE, 0);
                }
                else {
                    removeDialog(DIALOG_PROGRESS);
                    showShortToast("抱歉，该手机号已经注册!");
                }
                break;
            case TYPE_SENDVERIFYCODE:
                // A positive VerifyID means the code was sent. Zero or negative leaves
                // canGetCheckCode true and shows nothing.
                VerifyID = Integer.parseInt(returnsRootObject.getProperty(0)
                        .toString());
                Log.d("dev", "SendVerifyCode:" + VerifyID);
                if (VerifyID > 0) {
                    showLongToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-000-0000!");
                    canGetCheckCode = false;
                    // 计时器，一分钟后允许再次获取验证码
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run()
                        {
                            canGetCheckCode = true;
                        }
                    }, 60000);
                }
                break;
            case TYPE_VERIFYCODE:
                int verifyCode = Integer.parseInt(returnsRootObject
                        .getProperty(0).toString());
                Log.d("dev", "VerifyCode:" + verifyCode);
                // 0 starts UserRegister, and -1115 is shown as a wrong code. Any other value
                // leaves the user on the form with no message.
                if (verifyCode == 0) {
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    sendRequest(this, TYPE_USERREGISTER, 0);
                }
                else
                    if (verifyCode == -1115) {
                        showShortToast("验证码错误!");
                    }
                break;
            case TYPE_ANONYMOUS_LOGIN:
                int loginResult = Integer.parseInt(returnsRootObject
                        .getProperty(0).toString());
                // Results other than 0 and -1001 are ignored, leaving AnonymousAuthKey as it was.
                switch (loginResult) {
                    case 0:
                        // On success the anonymous key is read from the reply by name rather than
                        // by index, and it is also persisted under "AuthKey".
                        AnonymousAuthKey = String.valueOf(returnsRootObject
                                .getProperty("AuthKey"));
                        util.setStringValue("AuthKey", AnonymousAuthKey);
                        break;
                    case -1001:
                        showToast("与服务器连接失败");
                        break;
                }
                break;
            default:
                break;
        }
        // Always returns true, so every type reaching this point counts as handled, including
        // unknown ones.
        return true;
    }
}
