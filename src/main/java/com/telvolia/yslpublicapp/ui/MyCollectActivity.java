/*
 * Shows the collections menu. Each time the screen is created it removes two stored entries. The
 * back button and three rows are then wired, and each row opens a favourites screen. The two
 * knowledge rows open the same activity and differ only in the integer "type" extra they pass.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class MyCollectActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		initView();
		// Runs after initView, so "CollectedGift" and "CollectedKB" are removed from util every
		// time this screen is created.
		util.Remove("CollectedGift");
		util.Remove("CollectedKB");
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("我的收藏");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_mycollect).setOnClickListener(this);
		findViewById(R.id.ll_babyknow).setOnClickListener(this);
		findViewById(R.id.ll_mysubject).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ids not listed below fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.ll_mycollect:
			Intent inntentmygift = new Intent(MyCollectActivity.this,MyFavouriteGift.class);
			startActivity(inntentmygift);
			break;
		case R.id.ll_babyknow:
			Intent inntentKB = new Intent(MyCollectActivity.this,MyFavouriteKB.class);
			// MyFavouriteKB serves both this row and the next; the extra value, 171 here and 172
			// there, is the only difference.
			inntentKB.putExtra("type", 171);
			startActivity(inntentKB);
			break;
		case R.id.ll_mysubject:
			Intent inntentsubject = new Intent(MyCollectActivity.this,MyFavouriteKB.class);
			inntentsubject.putExtra("type", 172);
			startActivity(inntentsubject);
			break;
		default:
			break;
		}
	}
	}
