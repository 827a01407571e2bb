package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店位置: the stored store (CMClient), or with ShowAll the listed stores (ClientList). A row hands the
 * store's coordinates to the device's map app.
 */
public class ClientLocationInfo extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<ClientInfo> clients = new ArrayList<ClientInfo>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientlocation);
		((TextView) findViewById(R.id.txtTitle)).setText("门店位置");
		findViewById(R.id.navBack).setOnClickListener(this);
		if (getIntent().getBooleanExtra("ShowAll", false)) {
			List<ClientInfo> list = (List<ClientInfo>) util.GetObjectValue("ClientList");
			if (list != null)
				clients.addAll(list);
		} else {
			ClientInfo client = (ClientInfo) util.GetObjectValue("CMClient");
			if (client != null)
				clients.add(client);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (ClientInfo client : clients) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", client.getFullName());
			row.put("place", client.getAddress() + "\n" + client.getLatitude() + ", " + client.getLongitude());
			rows.add(row);
		}
		ListView lv = (ListView) findViewById(R.id.lv_location);
		lv.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "name", "place" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClientInfo client = clients.get(position);
		String point = client.getLatitude() + "," + client.getLongitude();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(client.getFullName()) + ")")));
	}
}
