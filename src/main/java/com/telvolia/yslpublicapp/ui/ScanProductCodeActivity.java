/*
 * Shows the scan screen with a back button and two buttons that open IntefralRechargeActivity and
 * ProductRetrospectActivity through openActivity.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class ScanProductCodeActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.productcodescan);

		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.txtTitle)).setText("扫码");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.btnpointcharge).setOnClickListener(this);
		findViewById(R.id.btnretrospect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first for every click; this switch then acts only on the
		// three ids registered in initView.
		super.onClick(v);			
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.btnpointcharge:
			openActivity(IntefralRechargeActivity.class);
			break;
		case R.id.btnretrospect:
			openActivity(ProductRetrospectActivity.class);
			break;
		default:
			break;
		}
	}
		

	
}
