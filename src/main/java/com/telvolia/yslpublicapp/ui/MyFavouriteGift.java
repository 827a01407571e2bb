/*
 * Lists the member's favourite gifts and lets them be removed. onCreate requests the list, and
 * parseResponse decrypts and parses the reply into giftlist, which FavGiftadapter reads. The
 * title-bar button toggles check between 0 and 1, and each redraw then enables or disables a
 * cancel button on every row. A cancel tap stores that gift's ID in giftID, which
 * getRequestContent reads when it builds the removal request. The list is requested again after
 * either removal outcome.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyFavouriteGift extends BaseActivity {
	private static final int TYPE_GetGiftsFromFavouritesJson = 2;// 获取喜爱商品列表
	private static final int TYPE_FAVOURITESREMOVEGIFT = 3;// 删除喜爱商品
	private ListView lv_favgift;
	private Button funbtn;
	private FavGiftadapter favgiftadapter;
	/**
	 * Must be written before sendRequest for removal, since getRequestContent reads it from here
	 * rather than from a parameter.
	 */
	private int giftID = 0;
	/**
	 * 0 means browse mode and 1 means edit mode with active cancel buttons.
	 */
	private int check = 0;
	private ArrayList<Gift> giftlist = new ArrayList<Gift>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavourite_gift);
		initView();
		// 此处需要加载进度条
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GetGiftsFromFavouritesJson, 0);// 获取喜爱商品列表
	}

	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("喜爱的商品");
		funbtn = (Button) findViewById(R.id.funBtn);
		funbtn.setBackgroundResource(R.drawable.edit);
		funbtn.setOnClickListener(this);
		lv_favgift = (ListView) findViewById(R.id.fav_gift_list);
		favgiftadapter = new FavGiftadapter(this);
		lv_favgift.setAdapter(favgiftadapter);
		lv_favgift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyFavouriteGift.this,
						IntefralExchangeDetailActivity.class);
				Gift gift = giftlist.get(position);
				// This marks the Gift object held in giftlist itself before it is sent as a
				// Serializable extra.
				gift.setHasCollected(true);
				intent.putExtra("gift", (Serializable) gift);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			// Each toggle swaps the button image and redraws the list, so getView rebinds every
			// visible row's cancel button for the new mode.
			if (check == 0) {
				check = 1;
				funbtn.setBackgroundResource(R.drawable.fun_bg);
				favgiftadapter.notifyDataSetChanged();
			} else if (check == 1) {
				check = 0;
				funbtn.setBackgroundResource(R.drawable.edit);
				favgiftadapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int TYPE) {
		RemoteProcessCall r = super.getRequestContent(TYPE);
		if (r != null)
			return r;
		r = new RemoteProcessCall();
		// Both request types use this service and send AuthKey; removal also adds GiftID.
		r.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AuthKey", AuthKey);
		switch (TYPE) {
		case TYPE_GetGiftsFromFavouritesJson:
			r.Method = "GetGiftsFromFavouritesJson";
			break;
		case TYPE_FAVOURITESREMOVEGIFT:
			r.Method = "FavouritesRemoveGift";
			map.put("GiftID", giftID);
			break;

		default:
			break;
		}
		r.Params = map;
		return r;
	}

	@Override
	public boolean parseResponse(int TYPE, Object response) {
		// Runs before the base check, so the dialog is cleared even when the base class handles
		// the response.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(TYPE, response)) {
			return true;
		}
		SoapObject result = (SoapObject) response;
		switch (TYPE) {
		case TYPE_GetGiftsFromFavouritesJson:
			// Cleared first, so an empty or "[]" reply leaves the adapter with zero rows after
			// notifying.
			giftlist = null;
			String strvalue = String.valueOf(result.getProperty(0));
			if (strvalue.equals(null) || strvalue.equals("null")
					|| strvalue.equals("") || strvalue.equals("[]")) {
				favgiftadapter.notifyDataSetChanged();
				Toast.makeText(this, "您还未添加喜爱的商品哦,请添加后再试~", Toast.LENGTH_LONG)
						.show();
			} else {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<Gift>>() {
				}.getType();
				String decvalue;
				AESProvider p = new AESProvider();
				decvalue = p.decrypt(strvalue);
				// The same emptiness test is repeated on the decrypted text, since a non-empty
				// ciphertext can still hold an empty list.
				if (decvalue.equals(null) || decvalue.equals("null")
						|| decvalue.equals("") || decvalue.equals("[]")) {
					favgiftadapter.notifyDataSetChanged();
					Toast.makeText(this, "您还未添加喜爱的商品哦,请添加后再试~",
							Toast.LENGTH_LONG).show();
				} else {
					giftlist = gson.fromJson(decvalue, type);
					if (giftlist != null && giftlist.size() > 0) {
						favgiftadapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case TYPE_FAVOURITESREMOVEGIFT:
			// A reply of 0 counts as success; both outcomes refetch the list so the rows reflect
			// the server's state.
			int resultID = Integer.parseInt(result.getProperty(0).toString()
					.trim());
			if (resultID == 0) {
				ToastUtil.show(this, "删除成功~");
				sendRequest(this, TYPE_GetGiftsFromFavouritesJson, 0);
			} else {
				ToastUtil.show(this, "删除失败，请稍后重试！");
				sendRequest(this, TYPE_GetGiftsFromFavouritesJson, 0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	private class FavGiftadapter extends BaseAdapter {
		Context context;

		public FavGiftadapter(Context context) {
			this.context = context;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return giftlist == null ? 0 : giftlist.size();
		}

		@Override
		public Object getItem(int position) {
			return giftlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ym_topic_listitem, null);
			}
			final Gift gf = giftlist.get(position);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.ymtopic_item_iv);
			TextView tv = (TextView) convertView
					.findViewById(R.id.ymtopic_title);

			Button btn = (Button) convertView
					.findViewById(R.id.fav_gift_cancel);
			// Both branches set clickability and the listener because rows are recycled, and a row
			// built in edit mode must not keep its listener in browse mode.
			if (check == 1) {
				btn.setBackgroundResource(R.drawable.icon_clo);
				btn.setFocusable(true);
				btn.setClickable(true);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// gf is final per row, so each listener removes its own gift; an ID of 0
						// sends nothing.
						giftID = gf.getID();
						if (giftID != 0) {
							sendRequest(MyFavouriteGift.this,
									TYPE_FAVOURITESREMOVEGIFT, 0);
						}
					}
				});
			} else if (check == 0) {
				btn.setBackgroundResource(R.drawable.jinru2);
				btn.setClickable(false);
				btn.setFocusable(false);
				btn.setOnClickListener(null);
			}

			// Rebuilt for every row from external storage and a string resource, and passed to
			// ImageTool with the gift's image GUID.
			final String imageDir = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ MyFavouriteGift.this.getResources().getString(
							R.string.LOWImagePath);
			ImageTool.setGifImage(imageDir, iv, gf.getImageGUID());
			tv.setText(gf.getName());
			return convertView;
		}

	}
}
