/*
 * Shows one Product with a quantity selector and saves it to the local cart database as type 2 for
 * the current member. It needs the "Product" and "Client" extras and a stored Member, and finishes
 * if any is missing. The selector starts at the quantity already in the cart, or 1. "Buy" adds or
 * updates the cart row and shows a toast, while "buy now" also opens the cart. The image and the
 * detail button pass this same intent to the content screen.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ChangeNumView;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.Product;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;

// 网购商品详情
public class EShopProductDetailActivity extends BaseActivity {
	private Product mPdt;
	private ClientInfo client;
	/**
	 * Member CRM ID; together with the product ID and type 2 it identifies this product's cart
	 * row.
	 */
	private int customerId;
	private ChangeNumView pdtNumChangeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshopproductdetail);
		Intent intent = getIntent();
		mPdt = (Product) intent.getSerializableExtra("Product");
		client = (ClientInfo) intent.getSerializableExtra("Client");
		Member member = (Member) util.GetObjectValue("Member");
		if (mPdt == null || client == null || member == null) {
			finish();
			return;
		}
		customerId = member.getCRMID();
		((TextView) findViewById(R.id.txtTitle)).setText("商品详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_detail).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buy).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buynow).setOnClickListener(this);
		ImageView pdtImage = (ImageView) findViewById(R.id.interfralexchangeDetail_image);
		pdtImage.setOnClickListener(this);
		pdtNumChangeView = (ChangeNumView) findViewById(R.id.NumChangeView);

		((TextView) findViewById(R.id.interfralexchangeDetail_name)).setText(mPdt.getName());
		((TextView) findViewById(R.id.interfralexchangeDetail_point)).setText("建议零售价:" + formatter.format(mPdt.getActPrice()) + "元");
		((TextView) findViewById(R.id.interfralexchangeDetail_standard)).setText("商品规格:" + mPdt.getSpec());
		((TextView) findViewById(R.id.tv_desc)).setText(mPdt.getDescription());
		// 列表页已下载的商品图片
		String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.LOWImagePath);
		// Image width is the screen width less 40 dp as converted by Tools.dip2px.
		int width = Tools.GetMetrics(this).widthPixels - Tools.dip2px(this, 40);
		// The image file is named after the product's image GUID with ".jpg" in the local image
		// directory.
		ImageTool.setGifImage(imageDir + File.separator + mPdt.getImageGUID() + ".jpg", pdtImage, width);

		// 购物车里已有的数量
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
		// Looks up an existing cart row for this member, product and type 2 to preset the
		// quantity.
		Cursor shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mPdt.getID(), 2);
		if (shopCardCurson.moveToFirst()) {
			pdtNumChangeView.setNum(shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
		} else {
			pdtNumChangeView.setNum(1);
		}
		shopCardCurson.close();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.interfralexchangeDetail_image:
		case R.id.bt_detail:
			// Forwarding this intent gives the content screen its "Product" extra.
			openintentActivity(EShopProductContentActivity.class, getIntent());
			break;
		case R.id.interfralexchangeDetail_buy:
			addShopcart(false);
			break;
		case R.id.interfralexchangeDetail_buynow:
			addShopcart(true);
			break;
		default:
			break;
		}
	}

	// 加入购物车（网购商品 giftType=2）
	private void addShopcart(boolean buynowflag) {
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
		Cursor shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mPdt.getID(), 2);
		long rowid;
		// An existing row gets the selector's number through updateProductNumber; otherwise a new
		// row is inserted with that number and type 2.
		if (shopCardCurson.moveToFirst()) {
			rowid = shopCardDBProvider.updateProductNumber(shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_ID)),
					pdtNumChangeView.getNum(), client.getID());
		} else {
			rowid = shopCardDBProvider.insertProduct(mPdt, customerId, pdtNumChangeView.getNum(), 2, client.getID());
		}
		shopCardCurson.close();
		// -1 from either call is treated as failure, and the client is not stored and no screen
		// opens.
		if (rowid == -1) {
			showToast("加入购物车失败!");
			return;
		}
		// The client is stored under "CMClient" before the cart screen can open.
		util.setObjectValue("CMClient", client);
		if (buynowflag) {
			openintentActivity(EShopCartActivity.class, getIntent());
		} else {
			showToast("已加入购物车!");
		}
	}
}
