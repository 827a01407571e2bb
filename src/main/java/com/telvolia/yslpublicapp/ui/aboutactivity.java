/*
 * Shows text fetched by a GetAppAboutInfo SOAP call: onCreate shows a progress dialog and sends
 * TYPE_GETAPPABOUTINFO, getRequestContent builds that call with the AuthKey parameter, and
 * parseResponse writes the first property of the reply into txt_about. The back button leaves
 * through onBackPressed.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class aboutactivity extends BaseActivity {

	private static final int TYPE_GETAPPABOUTINFO = 0;
	private TextView txt_about;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.txtTitle)).setText("集团简介");

		Button navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		txt_about = (TextView) findViewById(R.id.txt_about);
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);

		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETAPPABOUTINFO, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestCode) {
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(requestCode);
		// Codes the base class does not build fall to the switch; any code other than
		// TYPE_GETAPPABOUTINFO returns null.
		if (remoteProcessCall != null)
			return remoteProcessCall;
		else
			switch (requestCode) {

			case TYPE_GETAPPABOUTINFO:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				remoteProcessCall.Method = "GetAppAboutInfo";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = params;
				break;
			}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int requestCode, Object response) {
		// The dialog is removed first so it closes even when the base class consumes the reply;
		// the method returns true on every path.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestCode, response))
			return true;

		SoapObject object = (SoapObject) response;
		switch (requestCode) {
		case TYPE_GETAPPABOUTINFO:
			// The reply is taken as a SoapObject and its first property is shown as plain text.
			txt_about.setText(object.getProperty(0).toString());
			break;
		}
		return true;
	}

}
