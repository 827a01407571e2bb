/*
 * Lets the member change the email stored on their profile and ask the server to send a
 * verification mail. onCreate reads the cached Member and keeps its current email in
 * originalEmail. Submitting writes the typed text into that Member; getRequestContent then
 * serialises the whole member to JSON, encrypts it with AESProvider and sends it, and
 * parseResponse maps the returned code to a message. Both requests use the base class request flow
 * keyed by the two type constants, with a progress dialog that every response dismisses.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class EmailRegisterActivity extends BaseActivity {
	private static final  int TYPE_UPDATEMEMBERINFO=0;
	private static final int TYPE_SENDUSERREGISTERMAIL = 1;
	private Button submit;
	private EditText userEmailET;
	private Button verifyEmail;
	private Member member;
	/**
	 * The email as it was when the screen opened, used to undo the change on the Member when the
	 * server rejects it.
	 */
	private String originalEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailregister);
		submit = (Button) findViewById(R.id.submit);
		verifyEmail = (Button) findViewById(R.id.verifyEmail);
		userEmailET = (EditText) findViewById(R.id.userEmail);
		submit.setOnClickListener(this);
		verifyEmail.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		// The cast assumes util holds a Member under this key; a missing entry fails at the
		// getEmail call that follows.
		member = (Member) util.GetObjectValue("Member");
		originalEmail = member.getEmail();
		userEmailET.setText(originalEmail);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.submit:
			modifyEmail();
			break;
		case R.id.verifyEmail:
			sendUserRegisterMail();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}
	
	private void modifyEmail(){
		// The Member is changed before the server answers, so the update request sends the trimmed
		// new email together with all the other member fields.
		member.setEmail(userEmailET.getText().toString().trim());
		showProgress(null, getString(R.string.loading_data),null,null, true);
		sendRequest(EmailRegisterActivity.this, TYPE_UPDATEMEMBERINFO,0);
	}
	
	private void sendUserRegisterMail(){
		showProgress(null, getString(R.string.loading_data),null,null, true);
		sendRequest(EmailRegisterActivity.this, TYPE_SENDUSERREGISTERMAIL,0);
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null call from the base class is used unchanged; the cases below are only built
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_UPDATEMEMBERINFO:
				Gson gson = new Gson();
				String memberJsonStr = gson.toJson(member);
				Log.d("devlog", "UpdateMemberInfoJson:"+memberJsonStr);
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "UpdateMemberInfoJson";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				// The JSON is encrypted before sending, and the server receives the ciphertext as
				// the Member parameter.
				params.put("Member", new AESProvider().encrypt(memberJsonStr));
				remoteProcessCall.Params = params;
				break;
			case TYPE_SENDUSERREGISTERMAIL:
				// This request carries only AuthKey, not the text currently in the email field, so
				// an unsaved edit is not part of it.
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "SendUserRegisterMail";

				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("AuthKey", AuthKey);
				remoteProcessCall.Params = params2;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_UPDATEMEMBERINFO:
				// The first property is a numeric result code. The two rejection codes restore
				// originalEmail on the Member, while any code not listed shows nothing and keeps
				// the edited email.
				int rerultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
				switch(rerultCode){
				case 0:
					Toast.makeText(this, "Emial注册成功!", Toast.LENGTH_SHORT).show();
					break;
				case -1201:
					Toast.makeText(this, "更新的会员与当前登录的会员不匹配!", Toast.LENGTH_SHORT).show();
					member.setEmail(originalEmail);
					break;
				case -1202:
					Toast.makeText(this, "电子邮箱地址已被其他人使用!", Toast.LENGTH_SHORT).show();
					member.setEmail(originalEmail);
					break;
				}
				break;
			case TYPE_SENDUSERREGISTERMAIL:
				// Each listed code maps to its own message, and unlisted codes are ignored.
				int rerultCode2 = Integer.parseInt(soapObject.getPropertyAsString(0));
				switch(rerultCode2){
				case 0:
					Toast.makeText(this, "邮件发送成功，请查收!", Toast.LENGTH_SHORT).show();
					break;
				case -1210:
					Toast.makeText(this, "邮件发送失败!", Toast.LENGTH_SHORT).show();
					break;
				case -1211:
					Toast.makeText(this, "收件email为空!", Toast.LENGTH_SHORT).show();
					break;
				case -1212:
					Toast.makeText(this, "邮件模板为空!", Toast.LENGTH_SHORT).show();
					break;
				case -1216:
					Toast.makeText(this, "用户Email已验证过!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		// Always reports the response as handled, including after the nested switch falls through
		// without a match.
		return true;
	}
}
