/*
 * Looks up a product's trace page from a code typed in or scanned. Either way, it appends the code
 * to the RetrospectURL string resource and opens the result with ACTION_VIEW. Scanning starts
 * CaptureActivity with the "ALLCode" flag and request code 4. The returned "ponitcode" is cleaned,
 * written into the field and opened at once.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.qcode.CaptureActivity;

public class ProductRetrospectActivity extends BaseActivity
{
	private EditText ev_productcode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_retrospectpdt);
		initView();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.txtTitle)).setText("产品追溯");
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);
		findViewById(R.id.funBtn).setOnClickListener(this); 
		// The shared title-bar button is hidden here, and onClick has no case for it.
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.bt_scancode:
			Intent i = new Intent(ProductRetrospectActivity.this, CaptureActivity.class);
			i.putExtra("ALLCode", true);
			startActivityForResult(i, 4);
			break;
		case R.id.bt_search:
			// Search only runs when the field is non-empty. The trimmed text is appended to the
			// URL as typed, so "ABC123" opens RetrospectURL followed by "ABC123".
			if (!TextUtils.isEmpty(ev_productcode.getText()))
			{
				Uri uri = Uri.parse(getResources().getString(R.string.RetrospectURL) + ev_productcode.getText().toString().trim());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			break;
		case R.id.navBack:
			onBackPressed();
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent that carries data is treated as a scan result; neither requestCode
		// nor resultCode is checked.
		if (data != null)
		{
			// strip the code prefix and all whitespace from the scanned text
			String ponitcode = data.getExtras().getString("ponitcode").trim().replaceAll("86.1000.18/", "").replaceAll("\\s", "").replace("\n", "");
			// The field is updated even when cleaning leaves the code empty, but the page is only
			// opened for a non-empty code. For example, " AB 12 " becomes "AB12".
			ev_productcode.setText(ponitcode);
			if (ponitcode != null && !TextUtils.isEmpty(ponitcode))
			{
				Uri uri = Uri.parse(getResources().getString(R.string.RetrospectURL) + ponitcode);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

		}
	}
}
