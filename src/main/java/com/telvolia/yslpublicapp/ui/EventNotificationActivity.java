/*
 * Shows the latest-events screen with a login button that is visible only while AuthKey is empty.
 * Leaving the screen, by the title back button or the device back key, reopens MainTabActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and an isFirst flag set to true, instead of simply finishing.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class EventNotificationActivity extends BaseActivity{
	private ListView eventListView;
	private Button funBtn;
	private LinearLayout rightFunLL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventnotification);
		rightFunLL=(LinearLayout)findViewById(R.id.rightFunLL);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("最新活动");
		funBtn=(Button)findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		eventListView=(ListView)findViewById(R.id.eventListView);
		funBtn=(Button)findViewById(R.id.funBtn);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Checked in onStart rather than onCreate, so returning here after logging in hides the
		// login button again.
		if(TextUtils.isEmpty(AuthKey)){
			rightFunLL.setVisibility(View.VISIBLE);
		}else{
			rightFunLL.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.navBack:
			Bundle bundle=new Bundle();
			bundle.putBoolean("isFirst", true);
			// Same navigation as onBackPressed, so both ways out behave alike.
			openActivity(MainTabActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP,bundle);
			break;
		case R.id.funBtn:
			Intent thisIntent=new Intent(this,LoginBaseActivity.class);
			startActivity(thisIntent);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Bundle bundle=new Bundle();
		bundle.putBoolean("isFirst", true);
		openActivity(MainTabActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP,bundle);
	}
	
	class EventAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
}
