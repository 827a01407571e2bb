/*
 * Hosts four child activities in a TabHost under a row of bottom buttons, using the
 * LocalActivityManager so that each tab runs its own activity. onCreate reads the launch extras,
 * builds the tabs in iniViews and then selects the tab named by the "curTab" extra. The bottom
 * buttons either switch tab in place or replace this screen with another activity. The static
 * isFirst and curTab fields keep the values from the latest launch, so other classes can read
 * them.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;

/**
 * Main TabActivity
 */

public class MainTabActivity extends BaseActivity {
	
	private boolean isMain=false;
	private static final String TAB0 = "tab0";
	private static final String TAB1 = "tab1";
	private static final String TAB2 = "tab2";
	private static final String TAB3 = "tab3";
	private static final String TAB4 = "tab4";
	private static final String TAB5 = "tab5";
	private static final String TAB6 = "tab6";
	private static final String TAB7 = "tab7";
	private static final String TABINIT = "tabinit";
	public static boolean isFirst = true;
	public static String curTab = null;
	
	public TabHost tabHost;
	private TabHost.TabSpec tabSpec0;
	private TabHost.TabSpec tabSpec1;
	private TabHost.TabSpec tabSpec2;
	private TabHost.TabSpec tabSpec3;
	private TabHost.TabSpec tabSpec4;
	private TabHost.TabSpec tabSpec5;
	private TabHost.TabSpec tabSpec6;
	private TabHost.TabSpec tabSpec7;
	private TabHost.TabSpec tabinit;
	private Button btnHome;
	private Button btnOC;
	private Button btnmy;
	private Button btnPM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		
		// isMain decides whether Back returns to the main info screen or falls through to the
		// default behaviour in onBackPressed.
		isMain = getIntent().getBooleanExtra("isMain", false);
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		iniViews();
		
		// Read after iniViews, which retargets this same Intent to the integral tab; only its
		// class changes, so the extras are still there.
		curTab = getIntent().getStringExtra("curTab");
		
		// A missing or odd tag must not abort onCreate, so any exception is dropped. The first
		// added tab, "tab1", then stays selected.
		try {
			if(curTab != null)
				tabHost.setCurrentTabByTag(curTab);
		}catch (Exception e){}
		
		// The server version is requested only while the application-wide serverVersion is still
		// 0, so later launches in the same process skip the call.
		if (MCApplication.getInstance().serverVersion == 0) {
			sendRequest(this, TYPE_GETRMAPKVERSION, 0);
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// state is deliberately not saved
    }
    
	private void iniViews() {

		btnPM = (Button) findViewById(R.id.btnPM);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnOC = (Button) findViewById(R.id.btnOC);
		btnmy = (Button) findViewById(R.id.btnmy);

		btnPM.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnOC.setOnClickListener(this);
		btnmy.setOnClickListener(this);
		btnPM.setCompoundDrawablePadding(0);

		tabHost = (TabHost) this.findViewById(R.id.rsmTabHost);
	    // setup must get the activity manager before any addTab whose content is an Intent;
	    // without it, adding these tabs fails.
	    tabHost.setup(getLocalActivityManager());

	    tabSpec1 = tabHost.newTabSpec(TAB1).setIndicator(TAB1);
	    tabSpec2 = tabHost.newTabSpec(TAB2).setIndicator(TAB2);
	    tabSpec6 = tabHost.newTabSpec(TAB6).setIndicator(TAB6);
	    tabSpec7 = tabHost.newTabSpec(TAB7).setIndicator(TAB7);

	    Intent tab1Intent = new Intent(this, NT_NoticeTypeActivity.class);
		tabSpec1.setContent(tab1Intent);

			Intent tab2Intent = new Intent(this, ClientMainBaseActivity.class);
			tab2Intent.putExtra("IsPramotor", true);
			tab2Intent.putExtra("Title", "附近导购");
			tabSpec2.setContent(tab2Intent);
	    
	    // Reuses the launching Intent rather than a new one, so the integral activity receives
	    // every extra this activity was started with.
	    Intent tab6Intent = getIntent();
	    tab6Intent.setClass(this, MyIntegralActivity.class);
	    tabSpec6.setContent(tab6Intent);
	    
	    Intent tab7Intent = new Intent(this, MyCollectActivity.class);
	    tabSpec7.setContent(tab7Intent);

	    // The order of adding sets the tab indexes, and tab1 is shown first unless curTab names
	    // another tab.
	    tabHost.addTab(tabSpec1);
	    tabHost.addTab(tabSpec2);
	    tabHost.addTab(tabSpec6);
	    tabHost.addTab(tabSpec7);
	}
	
	/**
	 * onClick handler for the bottom navigation buttons
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Home and the two gated buttons leave this screen by starting the target and finishing;
		// only btnPM changes tab in place.
		switch (v.getId()) {
			case R.id.btnHome:
				openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
				finish();
				break;
			case R.id.btnPM:
				tabHost.setCurrentTabByTag(TAB2);
				break;
			case R.id.btnmy: // My
				// The target opens and this screen closes only when isLimit(v) returns false;
				// otherwise the click does nothing here.
				if (!isLimit(v)) {
					openActivity(MyAffairsActivity.class);
					finish();
				}
				break;
			case R.id.btnOC:
				if (!isLimit(v)) {
					openActivity(OnLineQA.class);
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	public void onBackPressed(){
		// When opened as the main screen, Back starts MainInfoActivity with CLEAR_TOP and isFirst
		// set to true instead of only closing this screen.
		if (isMain){
			Intent i = new Intent(this, MainInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isFirst", true);
			startActivity(i);
			java.lang.System.gc();
			finish();
		}else{
			super.onBackPressed();
		}
	}

}
