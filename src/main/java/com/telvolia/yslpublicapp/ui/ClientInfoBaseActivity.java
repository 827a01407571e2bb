/*
 * Shows the stored client record saved under CMClient: code, name, address, type label, phone and,
 * when present, a list of promoters with a dial button each. The activity finishes at once if no
 * record is stored. Promoter rows are built by a SimpleAdapter whose getView is overridden to add
 * dial behaviour, using the original Promotor list.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.Promotor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店基础资料信息
 */
public class ClientInfoBaseActivity extends BaseActivity {
	private TextView ClientInfo_ClientCode;
	private TextView ClientInfo_FullName;
	private TextView ClientInfo_Address;
	// 联系信息
	private ListView	lv_promotor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientdetail); 

		View leftView = new View(this);
		leftView.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txtTitle)).setText("门店信息");
		findViewById(R.id.navBack).setOnClickListener(onClickListener);
		
		lv_promotor = (ListView)findViewById(R.id.lv_promotr);
		ClientInfo clientinfo = (ClientInfo)util.GetObjectValue("CMClient");
		// Without a stored client there is nothing to show, so the activity closes before any
		// field is read.
		if (clientinfo == null) {
			finish();
			return;
		}
		ClientInfo_ClientCode = (TextView) findViewById(R.id.ClientInfo_ClientCode);
		ClientInfo_FullName = (TextView) findViewById(R.id.ClientInfo_FullName);
		ClientInfo_Address = (TextView) findViewById(R.id.ClientInfo_Address);
		ClientInfo_ClientCode.setText(clientinfo.getClientCode());
		ClientInfo_FullName.setText(clientinfo.getFullName());
		ClientInfo_Address.setText(clientinfo.getAddress());
		
		
		
		TextView txt_type = (TextView) findViewById(R.id.ClientInfo_Type);
		// Types 1, 2 and 3 map to fixed labels. Any other value leaves the text view as the layout
		// defines it.
		switch (clientinfo.getClientType()) {
		case 1:
			txt_type.setText("仓库");
			break;
		case 2:
			txt_type.setText("经销商");
			break;
		case 3:
			txt_type.setText("门店");
			break;
		}
		TextView ClientInfo_mobile = (TextView) findViewById(R.id.ClientInfo_mobile);
		ClientInfo_mobile.setText(clientinfo.getTeleNum());
		
		// The promoter section is made visible only when there is at least one promoter. Otherwise
		// it keeps the visibility set in the layout.
		if(clientinfo.getPromotors().size()>0){
			findViewById(R.id.ll_promotor).setVisibility(View.VISIBLE);
			setAdapter(clientinfo.getPromotors());
		}
	}

	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.navBack:
				onBackPressed();
				break;
			default:
				break;
			}

		}

	};
	
	
	private void setAdapter(final ArrayList<Promotor> pmlist){
		// Each map row uses the keys Name and TeleNum, which the from and to arrays bind to
		// tv_name and tv_mobile in the same order.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(Promotor m : pmlist){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", m.getName());
			map.put("TeleNum", m.getMobile());
			list.add(map);
		}

        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.client_promotoritem, new String[] { "Name",
                "TeleNum"}, new int[] { R.id.tv_name, R.id.tv_mobile }){
        	@Override
        	public View getView(final int position, View convertView, ViewGroup parent) {
        		// The base adapter fills the two text views. The dial button is handled here
        		// because SimpleAdapter binds only the mapped keys.
        		View view = super.getView(position, convertView, parent);
        		Button ibtn_phone = (Button)view.findViewById(R.id.ibtn_phone);
        		// Position indexes pmlist directly, which lines up with the adapter rows because
        		// the map list was built from pmlist in the same order. A promoter with an empty
        		// or null mobile gets no button.
        		ibtn_phone.setVisibility(TextUtils.isEmpty(pmlist.get(position).getMobile())?View.GONE:View.VISIBLE);
        		ibtn_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and leaves
						// placing the call to the user.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + pmlist.get(position).getMobile()));  
						startActivity(intent);  
					}
				});
        		return view;
        	};
        };
        lv_promotor.setAdapter(adapter);
	}
}
