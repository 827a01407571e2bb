/*
 * Drives the password reset screen. On creation it logs in anonymously to get AnonymousAuthKey.
 * The code button asks the server to text a verification code to the entered phone number and
 * keeps the returned VerifyID. The submit button sends that code together with the AES-encrypted
 * new password. Each request is named by a TYPE_ constant: getRequestContent turns the type into a
 * SOAP call description and parseResponse decodes the SoapObject for the same type, so a new
 * request needs a case in both. The login branch chains into the member-info branch, which ends on
 * the main tabs screen.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ResetPWActivity extends BaseActivity {
	
		/**
		 * 重置密码(发送短信校验码，获取用户信息，匿名登录)
		 */
	
		private final static int TYPE_RESETPW = 0;
	
		private final static int TYPE_LOGIN = 1;
	
		private final static int TYPE_GETMYMEMBERINFO = 2;
	
		private static final int TYPE_SENDVERIFYCODE = 3;
		
		private static final int TYPE_ANONYMOUS_LOGIN = 4;
		
		/**
		 * Assigned from the phone field only when the verification-code response arrives, so the
		 * reset request uses the number the code was sent to even if the field is edited later.
		 */
		private String mobile;
		private String verifyCode;
		private String userPwd;
		
		private TextView registerPhoneTV;
		private EditText verifyCodeET;
		private EditText userPwdET;
		private EditText confirmUserPwdET;
		
		/**
		 * Holds the value SendVerifyCode returned, which is a session id when positive and an
		 * error code otherwise. It stays 0 until a code request answers, and reset sends it with
		 * the code.
		 */
		private int VerifyID;
		AESProvider aes;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.resetpw);
			this.getIntent();
			// One instance serves both password encryption and member-info decryption, so it must
			// exist before any request is built.
			aes = new AESProvider();
			initView();
			// The anonymous login comes first because SendVerifyCode and ResetPassword both send
			// AnonymousAuthKey.
			sendRequest(this, TYPE_ANONYMOUS_LOGIN, 0);
		}
		
		private void initView() {
			((TextView)findViewById(R.id.txtTitle)).setText("重置密码");
			findViewById(R.id.navBack).setOnClickListener(this);
			findViewById(R.id.funBtn).setOnClickListener(this);
			
			// The user types the phone number here; its text is read when SendVerifyCode is built
			// and copied into mobile when the code response arrives.
			registerPhoneTV = (EditText) findViewById(R.id.registerPhone);
			registerPhoneTV.setText(mobile);
			verifyCodeET = (EditText) findViewById(R.id.verifyCode);
			userPwdET = (EditText) findViewById(R.id.userPwd);
			confirmUserPwdET = (EditText) findViewById(R.id.confirmUserPwd);
			
			findViewById(R.id.getChecksumBtn).setOnClickListener(this);
		}
	
		@Override
		public void onClick(View v) {
	
			super.onClick(v);
	 
			switch (v.getId()) {
			case R.id.getChecksumBtn:
				// The progress dialog is removed at the top of parseResponse, whatever the
				// outcome.
				showProgress(null, getString(R.string.loading_data), null, null,true);
				sendRequest(this, TYPE_SENDVERIFYCODE, 0);
				break;
			case R.id.navBack:
				onBackPressed();
				break;		
			case R.id.funBtn:
				resetPW();
				break;
			default:
				break;
			}
		}
	
		//重置密码
		private void resetPW() {
			
			// Values are trimmed, so "abc " and "abc" count as matching. Beyond emptiness of the
			// code and equality of the two passwords, nothing is checked here; a short password
			// comes back from the server as -1021.
			verifyCode = verifyCodeET.getText().toString().trim();
			userPwd = userPwdET.getText().toString().trim();
			String confirmUserPwd = confirmUserPwdET.getText().toString().trim();
			
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入短信验证码!", Toast.LENGTH_SHORT).show();
			} else {
				if(!userPwd.equals(confirmUserPwd)){
					Toast.makeText(this, "密码不一致，请重新输入!",
							Toast.LENGTH_SHORT).show();
				}else{					
					showProgress(null, getString(R.string.loading_data), null,null, true);
					sendRequest(this, TYPE_RESETPW, 0);
				}
			}
	
		}
	
		@Override
		public RemoteProcessCall getRequestContent(int requestType) {
			// A non-null call from the base class takes precedence, so a type it handles never
			// reaches these cases.
			RemoteProcessCall ret = super.getRequestContent(requestType);
			if (ret != null)
				return ret;
			switch (requestType) {
			case TYPE_RESETPW:
				ret = new RemoteProcessCall();
				ret.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				ret.Method = "ResetPassword";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", this.AnonymousAuthKey);
				params.put("mobile", this.mobile);
				// Only the password is AES-encrypted; the verification code and VerifyID are sent
				// as entered and as received.
				params.put("newpwd", aes.encrypt(userPwd));
				params.put("VerifyID", this.VerifyID);
				params.put("VerifyCode", this.verifyCode);
				ret.Params = params;				
				break;
			case TYPE_LOGIN:
				ret = new RemoteProcessCall();
				ret.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				ret.Method = "LoginEx2";
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("UserName", this.mobile);
				params1.put("EncryptPassword", aes.encrypt(userPwd));
				// DeviceCode is the device id taken from tm.
				params1.put("DeviceCode", tm.getDeviceId());
				ret.Params = params1;				
				break;
			case TYPE_GETMYMEMBERINFO:
				ret = new RemoteProcessCall();
				ret.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				ret.Method = "GetMyMemberInfoJson";
				Map<String, Object> params1_1 = new HashMap<String, Object>();
				params1_1.put("AuthKey", this.AuthKey);
				ret.Params = params1_1;
				break;
			case TYPE_SENDVERIFYCODE:
				ret = new RemoteProcessCall();
				ret.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
				ret.Method = "SendVerifyCode";
				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("AuthKey", this.AnonymousAuthKey);
				// Classify "3" is the same fixed value ResetPWGetCheckCodeActivity sends; the
				// mobile number is read from the field at build time.
				params2.put("Classify", "3");
				params2.put("Mobile", String.valueOf(this.registerPhoneTV.getText()));
				ret.Params = params2;
				break;
			case TYPE_ANONYMOUS_LOGIN:
				ret = new RemoteProcessCall();
				ret.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				ret.Method = "LoginEx2";
				Map<String, Object> params3 = new HashMap<String, Object>();
				// Fixed user name "anonymity", with its own name as the password, encrypted by a
				// fresh AESProvider.
				params3.put("UserName", "anonymity");
				AESProvider encrypt = new AESProvider();
				String pwd = encrypt.encrypt("anonymity");
				params3.put("EncryptPassword", pwd);
				params3.put("DeviceCode", tm.getDeviceId());
				ret.Params = params3;
				break;
			default:
				break;
			}
	
			return ret;
	
		}
	
		@Override
		public boolean parseResponse(int requestType, Object response) {
			// Dismissing first means every path, including the early return after super handles
			// the response, leaves no dialog showing.
			this.removeDialog(DIALOG_PROGRESS);
			if (super.parseResponse(requestType, response))
				return true;
			SoapObject result = (SoapObject) response;
	
			switch (requestType) {
			case TYPE_RESETPW:
			{   
				// Property 0 is the numeric status, and a non-numeric value throws
				// NumberFormatException. On 0, property 1 holds the user name shown in the toast.
				int resetPWResult = Integer.parseInt(result.getProperty(0).toString());
				Log.d("dana", "UserRegister:" + resetPWResult);
				if (resetPWResult == 0) {	
					
					Toast.makeText(this, "重置成功，请登陆!,用户名为:"+ result.getProperty(1).toString(), Toast.LENGTH_LONG).show();
					showProgress(null, getString(R.string.loading_data), null,null, true);
					
					Intent i = new Intent(this, LoginBaseActivity.class);
					// With CLEAR_TOP, if LoginBaseActivity is already in the task, the activities
					// above it, this one included, are finished.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					
				} else {
					// Only -1020, -1021 and -1023 produce a message; any other nonzero status
					// leaves the screen unchanged.
					if (resetPWResult == -1020) {
						this.removeDialog(DIALOG_PROGRESS);	
						Toast.makeText(this, "没有与该手机号码匹配的登录账户!", Toast.LENGTH_SHORT).show();
					}else if(resetPWResult == -1021){
						this.removeDialog(DIALOG_PROGRESS);
						Toast.makeText(this, "新密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
					}else if(resetPWResult == -1023){
						this.removeDialog(DIALOG_PROGRESS);
						Toast.makeText(this, "短信验证码错误!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
				
			case TYPE_LOGIN:
			{
				// Property 1 of the LoginEx2 answer is the auth key. The key and the mobile number
				// are saved to preferences before member info is requested with that key.
				this.AuthKey = result.getProperty(1).toString();
				util.setStringValue("UserName", String.valueOf(mobile));
				util.setStringValue("AuthKey", this.AuthKey);
				showProgress(null, getString(R.string.loading_data), null,null, true);
				sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
				break;
			}
			case TYPE_GETMYMEMBERINFO:
			{
				
				Member member = new Member();
				
				Gson gson = new Gson();
				Type userType = new TypeToken<Member>(){}.getType();
				// Property 0 carries the member JSON AES-encrypted; it is decrypted with the
				// shared aes and parsed by Gson, replacing the empty Member created above.
				member = gson.fromJson(aes.decrypt(result.getProperty(0).toString()), userType);
				util.setObjectValue("Member", member);
				
				Intent i = new Intent(this, MainTabActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.finish();
				
				break;
			}
				
			case TYPE_SENDVERIFYCODE: {
				this.mobile = String.valueOf(registerPhoneTV.getText());
				VerifyID = Integer.parseInt(result.getPropertyAsString(0));
				Log.d("dana", "SendVerifyCode:" + VerifyID);
				// A positive value is the session id. -1100, -1101 and -1102 each get a message,
				// and any other non-positive value shows nothing.
				if (VerifyID > 0) {//当返回码大于0为会话ID						
					showLongToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-555-0100!");
				} else {
					switch (VerifyID) {
					case -1100:
						showShortToast("短信发送失败!");
						break;
					case -1101:
						showShortToast("无验证码模板!");
						break;
					case -1102:
						showShortToast("短信模板内容为空!");
						break;
					}
				}
				break;
			}
			case TYPE_ANONYMOUS_LOGIN:
			{
				// -1001 shows a connection failure and any other nonzero code leaves
				// AnonymousAuthKey as it was.
				int loginResultValue = Integer.parseInt(result.getProperty(0).toString());
				
				switch(loginResultValue){
					case -1001:
						 this.showToast("与服务器连接失败");
						break;							
					case 0:							
						// Status 0 carries the key in a property named AuthKey, saved under the
						// same preference key the TYPE_LOGIN branch writes. This case falls into
						// default, which only breaks.
						this.AnonymousAuthKey = String.valueOf(result.getProperty("AuthKey"));
						util.setStringValue("AuthKey", this.AnonymousAuthKey);		
					default:
						break;
					}
				break;
			}
			default:
				break;
			}
	
			// Returns true for every type, unknown ones included.
			return true;
		}
}
