/*
 * Collects a phone number, requires the agreement checkbox, and requests an SMS verification code
 * through two chained SOAP calls. CheckMobile runs first, and SendVerifyCode runs only if the
 * number is free. Requests are built in getRequestContent and replies handled in parseResponse
 * according to the type code passed to sendRequest, with phoneNum as the state the two share. A
 * positive VerifyID opens CheckCodeActivity with the "mobile" and "verifyID" extras and leaves
 * this screen on the back stack.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class RegisterGetCheckCodeActivity extends BaseActivity
{
    // 当前使用的接口的序号
    private static final int TYPE_CHECKMOBILE = 0;

    /**
     * These type codes are passed to sendRequest and matched in getRequestContent and
     * parseResponse, so they must stay distinct within this activity.
     */
    private static final int TYPE_SENDVERIFYCODE = 1;

    private EditText phoneNumET;

    private CheckBox agreementCB;

    private Button getChecksumBtn;

    private Button navBack;

    private String phoneNum;

    private int VerifyID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getcheckcode);
        initView();
    }

    // 初始化页面内容
    private void initView()
    {
        ((TextView) findViewById(R.id.txtTitle)).setText("获取校验码");

        navBack = (Button) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        navBack.setVisibility(View.VISIBLE);

        phoneNumET = (EditText) findViewById(R.id.phoneNumET);
        agreementCB = (CheckBox) findViewById(R.id.agreementCB);
        getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
        getChecksumBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.getChecksumBtn:
                // The agreement must be ticked before any network call is made.
                if (agreementCB.isChecked()) {
                    checkMoble();
                }
                else {
                    Toast.makeText(this, "请先同意协议，谢谢!", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.navBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // 检测手机号是否已经注册
    private void checkMoble()
    {
        // phoneNum is captured on each press and reused by both requests; unlike RegisterActivity,
        // there is no one-minute cooldown here.
        phoneNum = phoneNumET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
        }
        else {
            showProgress(null, getString(R.string.loading_data), null, null,
                    true);
            sendRequest(this, TYPE_CHECKMOBILE, 0);
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type)
    {
        // The base class is asked first; only a null result falls through to the two types below.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        switch (type) {
            case TYPE_CHECKMOBILE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                remoteProcessCall.Method = "CheckMobile";
                Map<String, Object> CheckMobileMap = new HashMap<String, Object>();
                // AnonymousAuthKey is inherited; this activity never obtains it itself.
                CheckMobileMap.put("AuthKey", AnonymousAuthKey);
                CheckMobileMap.put("mobile", phoneNum);
                remoteProcessCall.Params = CheckMobileMap;
                return remoteProcessCall;
            case TYPE_SENDVERIFYCODE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
                remoteProcessCall.Method = "SendVerifyCode";
                Map<String, Object> sendVerifyCodeMap = new HashMap<String, Object>();
                sendVerifyCodeMap.put("AuthKey", AnonymousAuthKey);
                sendVerifyCodeMap.put("Classify", "1");
                sendVerifyCodeMap.put("Mobile", phoneNum);
                remoteProcessCall.Params = sendVerifyCodeMap;
                return remoteProcessCall;
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean parseResponse(int type, Object rootObject)
    {
        // The dialog is dismissed first; the CheckMobile branch shows it again while
        // SendVerifyCode runs.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(type, rootObject)) {
            return true;
        }
        SoapObject returnsRootObject = (SoapObject) rootObject;
        switch (type) {
            case TYPE_CHECKMOBILE:
                String checkMobile = returnsRootObject.getProperty(0)
                        .toString();
                // "true" means the number is still unregistered.
                if ("true".equals(checkMobile)) {
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    sendRequest(this, TYPE_SENDVERIFYCODE, 0);
                }
                else {
                    removeDialog(DIALOG_PROGRESS);
                    Toast.makeText(this, "抱歉，该手机号已经注册!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case TYPE_SENDVERIFYCODE:
                // VerifyID must be positive to continue; zero or negative ends the flow with no
                // message.
                VerifyID = Integer.parseInt(returnsRootObject.getProperty(0)
                        .toString());
                Log.d("dev", "SendVerifyCode:" + VerifyID);
                if (VerifyID > 0) {
                    Toast.makeText(this, "已发送校验码，请查收短信!",
                            Toast.LENGTH_SHORT).show();
                    Intent thisIntent = new Intent(this,
                            CheckCodeActivity.class);
                    thisIntent.putExtra("mobile", phoneNum);
                    thisIntent.putExtra("verifyID", VerifyID);
                    // This activity is not finished, so pressing back in CheckCodeActivity returns
                    // here.
                    startActivity(thisIntent);
                }
                break;
            default:
                break;
        }
        // Every reply reaching here is reported as handled.
        return true;
    }
}
