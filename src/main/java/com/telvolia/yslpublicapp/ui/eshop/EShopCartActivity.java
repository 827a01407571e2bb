/*
 * Shows the signed-in member's type-2 cart rows from the local ShopCardDBProvider database in a
 * list, with a running total under it. onCreate resolves the member, wires the adapter and calls
 * fillShopcartList. That method rebuilds the shared shopCards list from a cursor, notifies the
 * adapter and recomputes the total. Quantity changes write to the database and patch the in-memory
 * row. Deletions reload everything from the database. The function button moves on to
 * EShopOrderAddressActivity, which reads the same rows again.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ChangeNumView;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.ShopCard;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网购购物车（giftType=2 的商品）
 */
public class EShopCartActivity extends BaseActivity {
	private ShopCardDBProvider mShopCardDBProvider;
	/**
	 * Backing list read by both the adapter and showTotalPrice; only fillShopcartList replaces its
	 * contents, so the list and the total always describe the same rows.
	 */
	private List<ShopCard> shopCards = new ArrayList<ShopCard>();
	private ProductAdapter mProductAdapter;
	private TextView myshopcart_cartallPrice;
	private int customerId;
	private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshopcart);
		((TextView) findViewById(R.id.txtTitle)).setText("购物车");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.funBtn).setOnClickListener(this);
		// Image folder on external storage; getView looks up each product picture here by icon
		// GUID.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.LOWImagePath);
		Member member = (Member) util.GetObjectValue("Member");
		customerId = member.getCRMID();
		// finish() does not return from onCreate, so the remaining setup still runs for a CRMID of
		// 0.
		if (customerId == 0)
			finish();
		((TextView) findViewById(R.id.myshopcart_userName)).setText(member.getRealName());
		myshopcart_cartallPrice = (TextView) findViewById(R.id.myshopcart_cartallPoint);
		ListView myshopcart_list = (ListView) findViewById(R.id.myshopcart_list);
		// The adapter must exist before fillShopcartList, which calls notifyDataSetChanged on it.
		mProductAdapter = new ProductAdapter(this);
		myshopcart_list.setAdapter(mProductAdapter);
		mShopCardDBProvider = new ShopCardDBProvider(this);
		fillShopcartList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.funBtn)
			openActivity(EShopOrderAddressActivity.class);
	}

	/**
	 * 读取购物车内容
	 */
	private void fillShopcartList() {
		// Clearing first lets the method be rerun after a delete without duplicating rows.
		shopCards.clear();
		Cursor shopCardCursor = mShopCardDBProvider.queryMyshopCart(customerId, 2);
		while (shopCardCursor.moveToNext()) {
			ShopCard shopCard = new ShopCard();
			shopCard.set_id(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
			shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
			shopCard.setGiftName(shopCardCursor.getString(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
			shopCard.setGiftPoint(shopCardCursor.getFloat(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
			shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
			shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
			shopCards.add(shopCard);
		}
		// The cursor is closed only after every column of every row has been copied into ShopCard
		// objects.
		shopCardCursor.close();
		mProductAdapter.notifyDataSetChanged();
		showTotalPrice();
	}

	/**
	 * 展示总金额
	 */
	private void showTotalPrice() {
		float totalPrice = 0;
		for (ShopCard shopCard : shopCards) {
			// Unit price times quantity, summed; e.g. 12.5 × 2 plus 3.0 × 1 gives 28.0.
			totalPrice += shopCard.getGiftPoint() * shopCard.getBuyNumber();
		}
		myshopcart_cartallPrice.setText("合计:" + formatter.format(totalPrice) + "元");
	}

	/**
	 * Inner class, so it reads the activity's shopCards list and database provider directly.
	 */
	private class ProductAdapter extends BaseAdapter {
		Context context;

		public ProductAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return shopCards.size();
		}

		@Override
		public Object getItem(int position) {
			return shopCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and listener below is set again on each bind to
			// point at the current ShopCard.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.shopcart_giftslist, null);
			final ShopCard shopCard = shopCards.get(position);
			((TextView) convertView.findViewById(R.id.giftslist_name)).setText(shopCard.getGiftName());
			((TextView) convertView.findViewById(R.id.giftslist_actpoints)).setText("单价:" + formatter.format(shopCard.getGiftPoint()) + "元");
			ImageView pdtImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
			// The logo is set first so a recycled row never shows the previous product's picture
			// while the new one loads.
			pdtImage.setImageResource(R.drawable.company_logo);
			ImageTool.setGifImage(imageDir + File.separator + shopCard.getGiftIconGUID() + ".jpg", pdtImage, 0);
			ChangeNumView pdtNumChangeView = (ChangeNumView) convertView.findViewById(R.id.giftNumChangeView);
			pdtNumChangeView.setNum(shopCard.getBuyNumber());
			pdtNumChangeView.setNumChangeListener(new ChangeNumView.NumChangeListener() {
				@Override
				public void onNumChange(int number) {
					// Database first, then the in-memory row; the total is recomputed from memory
					// without reloading the list.
					mShopCardDBProvider.updateGiftNumber(shopCard.get_id(), number);
					shopCard.setBuyNumber(number);
					showTotalPrice();
				}
			});
			((ImageButton) convertView.findViewById(R.id.deleteGiftBtn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a return of exactly 1 counts as deleted; the full reload then keeps
					// list positions and the total in step with the database.
					if (mShopCardDBProvider.deleteGiftById(shopCard.get_id()) == 1) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
						fillShopcartList();
					}
				}
			});
			return convertView;
		}
	}
}
