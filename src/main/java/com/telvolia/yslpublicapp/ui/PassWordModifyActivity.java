/*
 * Checks the old and new password entries, then sends both, AES-encrypted, to the ChangePassword
 * SOAP method and reports the result code with a toast. modifyPassWord stores the trimmed values
 * in oldPW and newPW before calling sendRequest, and getRequestContent reads them from those
 * fields.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PassWordModifyActivity extends BaseActivity
{
	private EditText oldPWET;
	private EditText newPWET;
	private EditText confirmNewPWET;
	private String oldPW;
	private String newPW;
	private final static int TYPE_CHANGEPASSWORD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordmodify);
		((TextView) findViewById(R.id.txtTitle)).setText("密码修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.funBtn).setOnClickListener(this);
		oldPWET = (EditText) findViewById(R.id.oldPWET);
		newPWET = (EditText) findViewById(R.id.newPWET);
		confirmNewPWET = (EditText) findViewById(R.id.confirmNewPWET);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			modifyPassWord();
			break;
		}
	}

	private void modifyPassWord()
	{
		// Inputs are trimmed, so entries made only of spaces count as empty. The trimmed values
		// are also what gets encrypted and sent.
		oldPW = oldPWET.getText().toString().trim();
		newPW = newPWET.getText().toString().trim();
		String confrmPW = confirmNewPWET.getText().toString().trim();
		if (TextUtils.isEmpty(oldPW))
		{// 原密码
			Toast.makeText(this, "请输入原密码!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPW))
		{// 新密码
			Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
		} else if (newPW.length() < 6)
		{
			Toast.makeText(this, "密码长度需大于等于6!", Toast.LENGTH_SHORT).show();
		} else if (!newPW.equals(confrmPW))
		{
			Toast.makeText(this, "两次输入的新密码不符!", Toast.LENGTH_SHORT).show();
		} else
		{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_CHANGEPASSWORD, 0);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int action)
	{
		RemoteProcessCall remoteProcessCall = super.getRequestContent(action);
		if (remoteProcessCall == null)
		{
			if (action == TYPE_CHANGEPASSWORD)
			{
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				remoteProcessCall.Method = "ChangePassword";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				// Each password is encrypted with its own AESProvider instance before being placed
				// in the parameters.
				Params.put("OldPassword", new AESProvider().encrypt(oldPW));
				Params.put("NewPassword", new AESProvider().encrypt(newPW));
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int action, Object Response)
	{
		// The progress dialog is removed before any other handling, so it closes even when the
		// base class consumes the reply.
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(action, Response))
		{
			SoapObject so = (SoapObject) Response;
			if (action == TYPE_CHANGEPASSWORD)
			{
				// The result code is read from the reply's first property by position, not by
				// name.
				int rerultCode = Integer.parseInt(so.getPropertyAsString(0));
				switch (rerultCode)
				{
				case -100:
					Toast.makeText(this, "用户需重新登录!", Toast.LENGTH_SHORT).show();
					break;
				case -1025:
					Toast.makeText(this, "密码修改失败!", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// On success, the stored "Password" value is cleared through util. The screen
					// stays open, and codes other than these three show no message.
					util.setStringValue("Password", "");
					Toast.makeText(this, "密码修改成功!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		return true;
	}
}
