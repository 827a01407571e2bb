/*
 * Shows the user's completed child-care tasks: on creation it opens a progress dialog and sends
 * one SOAP request, then decrypts and parses the reply into articles and fills the list. The
 * constant TYPE_GROWINGGETCOMPLETETASKJSON ties sendRequest, getRequestContent and parseResponse
 * together. A new request kind therefore needs its own constant handled in both of those methods.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.ChildCareTipsTaskAdapter;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ChildCareTipsCompleteTaskActivity extends BaseActivity {
	private static final int TYPE_GROWINGGETCOMPLETETASKJSON = 1;
	private ListView lv_task;
	private ArrayList<KBArticle> tasklist = new ArrayList<KBArticle>();
	private ChildCareTipsTaskAdapter taskadapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcare_complete);
		
		
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The progress dialog opened just above is removed at the top of parseResponse.
		sendRequest(this, TYPE_GROWINGGETCOMPLETETASKJSON, 0);

		
	
	}

	private void initView() {
		
		lv_task = (ListView)findViewById(R.id.lv_task);
		
		findViewById(R.id.navBack).setOnClickListener(this);
		
		((TextView) findViewById(R.id.txtTitle)).setText("已完成的任务");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {

			case R.id.navBack:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null result from the base class wins. Only types it leaves unhandled get this
		// service endpoint and the AuthKey parameter.
		RemoteProcessCall c = super.getRequestContent(type);
		if (c != null)
			return c;

		c = new RemoteProcessCall();
		c.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";

		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		
		switch (type) {

			case TYPE_GROWINGGETCOMPLETETASKJSON: {

				c.Method = "GrowingGetCompleteTaskJson";
				break;
			}

		}
		c.Params = Params;
		return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int type, Object callResult) {
		// The dialog is dismissed before the base class check so that it closes even when the base
		// class consumes the response.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, callResult))
			return true;
		SoapObject s = (SoapObject) callResult;

		String strvalue = "";
		strvalue = String.valueOf(s.getProperty(0));
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<KBArticle>>() {
		}.getType();
		// The first property is an encrypted string. It is decrypted with AESProvider before Gson
		// reads it as a JSON array of KBArticle.
		String decvalue = new AESProvider().decrypt(strvalue);
		
		switch (type) {
			case TYPE_GROWINGGETCOMPLETETASKJSON: {

				tasklist = gson.fromJson(decvalue, listType);
				// A null or empty list returns without setting an adapter, so the list view stays
				// empty.
				if (tasklist == null || tasklist.size() <= 0)
					return true;
				
				// Builds a flat list where a header KBArticle holding only a month name comes
				// before each run of articles with the same month. For months A, A, B the result
				// is header A, A1, A2, header B, B1. Runs are found by comparing each article only
				// with the current header, so a month that appears again after another month gets
				// a second header.
				ArrayList<KBArticle> divtasklist = new ArrayList<KBArticle>();
				KBArticle division = new KBArticle();
				division.setFitBabyMonthName(tasklist.get(0).getFitBabyMonthName());
				divtasklist.add(division);
				for (KBArticle m : tasklist) {
				
					if (!division.getFitBabyMonthName().equals(m.getFitBabyMonthName())) {
						division = new KBArticle();
						division.setFitBabyMonthName(m.getFitBabyMonthName());
						divtasklist.add(division);
					} 
					divtasklist.add(m);
				}
				
				taskadapter = new ChildCareTipsTaskAdapter(this, divtasklist);
				lv_task.setAdapter(taskadapter);
				break;
			}

		}
		return true;
	}

}
