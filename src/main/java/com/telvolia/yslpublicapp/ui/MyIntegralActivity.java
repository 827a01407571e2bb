/*
 * Shows the member's points menu. The points value passed in the "MyPoints" extra is shown on a
 * button, and three other buttons open IntefralExchangeDirActivity,
 * AssociatorIntegralDetailActivity and MyExchangeOrderActivity.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

/**
 * 我的积分
 * 
 */
public class MyIntegralActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myintegral);
		initView();
	}

	private void initView() {
		String point = getIntent().getStringExtra("MyPoints");
		// Without the extra, the button keeps its layout text.
		if (point != null)
			((Button) this.findViewById(R.id.bt_mypoint)).setText("我的积分"
					+ point + "分");
		findViewById(R.id.bt_integral).setOnClickListener(this);
		findViewById(R.id.bt_integrallist).setOnClickListener(this);
		findViewById(R.id.bt_exchangelist).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		// INVISIBLE hides the title-bar button but keeps its space, so the title stays in place.
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txtTitle)).setText("我的积分");

	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; ids not listed here do nothing more.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_integral:
			openActivity(IntefralExchangeDirActivity.class);
			break;
		case R.id.bt_integrallist:
			openActivity(AssociatorIntegralDetailActivity.class);
			break;
		case R.id.bt_exchangelist:
			openActivity(MyExchangeOrderActivity.class);
			break;
		case R.id.navBack:
			onBackPressed();
			break;

		}
	}

}
