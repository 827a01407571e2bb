/*
 * Lists the user's favourited knowledge articles and lets the user remove them. onCreate reads the
 * catalogue type and fires the fetch request. parseResponse decrypts the reply with AESProvider,
 * parses it with Gson into KBlist, and refreshes the adapter, which reads KBlist directly. The
 * title button flips the check flag between browse and edit mode. In edit mode each row's button
 * sends a removal request through the shared KBID field, and every removal reply triggers a fresh
 * fetch so the list matches the server.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import com.telvolia.yslpublicapp.entity.KBArticle;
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

/**
 * 我的关注
 * 
 */
public class MyFavouriteKB extends BaseActivity {
	private static final int TYPE_GetKBArticleFromFavouritesJson = 2;
	private static final int TYPE_KBArticleRemoveFromFavourites = 3;
	private favKBadapter favkbadapter;
	/**
	 * Catalogue id from the "type" extra, default 0. It is sent as the Catalog parameter and picks
	 * the screen and detail titles; 172 and 171 are the only values tested.
	 */
	private int KBtype;
	private ArrayList<KBArticle> KBlist = new ArrayList<KBArticle>();
	/**
	 * Id of the article to remove. A row's button sets it just before the removal request, and
	 * getRequestContent reads it while building that request, so the set must come first.
	 */
	private int KBID = 0;
	private Button funbtn;
	/**
	 * 0 is browse mode and 1 is edit mode; getView reads it to style and wire each row's button.
	 */
	private int check = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfavourite_kb);

		KBtype = this.getIntent().getIntExtra("type", 0);

		initView();

		// The progress dialog shown here is dismissed at the start of parseResponse.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GetKBArticleFromFavouritesJson, 0);
	}

	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("育儿知识");
		// The default title is set first and only type 172 overrides it, so any other value,
		// including the default 0, keeps the default.
		if (KBtype == 172) {
			((TextView) findViewById(R.id.txtTitle)).setText("雅妈专题");
		}
		funbtn = (Button) findViewById(R.id.funBtn);
		funbtn.setBackgroundResource(R.drawable.edit);
		funbtn.setOnClickListener(this);

		lv_favKB = (ListView) findViewById(R.id.fav_kb_list);
		favkbadapter = new favKBadapter(this);
		lv_favKB.setAdapter(favkbadapter);
		lv_favKB.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(MyFavouriteKB.this,
						ChildCareTipsDeatilActivity.class);
				// The flag is set on the list item itself before it is serialised into the intent,
				// so the detail screen receives it already marked as collected.
				KBlist.get(position).setHasCollected(true);
				thisIntent.putExtra("KBArticle", (Serializable) KBlist.get(position));
				// A type other than 172 or 171 adds no title extra.
				if (KBtype == 172) {
					thisIntent.putExtra("KBArticleTitle", "雅妈专题");
				} else if (KBtype == 171) {
					thisIntent.putExtra("KBArticleTitle", "育儿知识");
				}
				startActivity(thisIntent);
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
			// Each tap flips the mode and swaps the button icon. Notifying the adapter redraws
			// every visible row so their buttons switch style too.
			if (check == 0) {
				check = 1;
				funbtn.setBackgroundResource(R.drawable.fun_bg);
				favkbadapter.notifyDataSetChanged();
			} else if (check == 1) {
				check = 0;
				funbtn.setBackgroundResource(R.drawable.edit);
				favkbadapter.notifyDataSetChanged();

			}
			break;
		}
	}

	private ListView lv_favKB;

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return from another screen, such as the detail screen, but only when
		// there is data to show.
		if (KBlist != null && KBlist.size() > 0) {
			favkbadapter.notifyDataSetChanged();
		}
	}

	private class favKBadapter extends BaseAdapter {

		Context context;

		public favKBadapter(Context context) {
			this.context = context;
		}

		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// parseResponse sets KBlist to null before parsing, so a null list counts as zero rows
			// instead of throwing.
			return KBlist == null ? 0 : KBlist.size();
		}

		@Override
		public Object getItem(int position) {
			return KBlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every setting below, including the button listener, is rebound
			// on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.favouritkb_item, null);
			final KBArticle gf = KBlist.get(position);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.ymtopic_item_iv);
			TextView tv = (TextView) convertView
					.findViewById(R.id.ymtopic_title);

			String imageDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ getResources().getString(R.string.LOWImagePath);
			iv.setVisibility(View.VISIBLE);

			Button btn = (Button) convertView.findViewById(R.id.fav_kb_cancel);
			if (MyFavouriteKB.this.check == 1) {
				btn.setBackgroundResource(R.drawable.icon_clo);
				btn.setFocusable(true);
				btn.setClickable(true);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KBID = gf.getID();
						// An id of 0 sends no request.
						if (KBID != 0) {
							sendRequest(MyFavouriteKB.this,
									TYPE_KBArticleRemoveFromFavourites, 0);
						}

					}
				});
			} else if (MyFavouriteKB.this.check == 0) {
				// The listener is cleared here so that a recycled row from edit mode cannot still
				// send a removal while browsing.
				btn.setBackgroundResource(R.drawable.jinru2);
				btn.setClickable(false);
				btn.setFocusable(false);
				btn.setOnClickListener(null);

			}
			// An article whose image GUID differs from the compared constant loads its image from
			// imageDir; otherwise the image view is hidden.
			if (!gf.getImageGUID().equals(
					"00000000-0000-0000-0000-000000000000")) {
				ImageTool.setGifImage(imageDir, iv, gf.getImageGUID());

			} else {
				iv.setVisibility(View.GONE);
			}
			tv.setText(gf.getTitle());
			return convertView;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null call from the base class is returned unchanged, so none of the parameters
		// below are added to it.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		} else {
			remoteProcessCall = new RemoteProcessCall();
		}
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", this.AuthKey);
		Params.put("Catalog", KBtype);
		// An unrecognised type leaves Method unset; only the removal request carries ArticleID.
		switch (type) {
		case TYPE_GetKBArticleFromFavouritesJson:
			remoteProcessCall.Method = "GetKBArticleFromFavouritesJson";
			break;
		case TYPE_KBArticleRemoveFromFavourites:
			remoteProcessCall.Method = "KBArticleRemoveFromFavourites";
			Params.put("ArticleID", KBID);
			break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// The base class gets the reply first; only when it does not handle it is the SOAP result
		// read here. The method returns true either way.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GetKBArticleFromFavouritesJson:
				// Cleared before parsing, so a blank reply leaves no rows, because getCount
				// reports a null list as empty.
				KBlist = null;
				String strvalue = String.valueOf(soapObject.getProperty(0));
				if ( strvalue.equals(null)
						|| strvalue.equals("null")
						|| strvalue.equals("") || strvalue.equals("[]")) {
					favkbadapter.notifyDataSetChanged();
					Toast.makeText(this, "您还未添加知识收藏哦,请添加后再试~",
							Toast.LENGTH_LONG).show();
				} else {
					Gson gson = new Gson();
					@SuppressWarnings("serial")
					java.lang.reflect.Type listType = new TypeToken<ArrayList<KBArticle>>() {

					}.getType();

					AESProvider aesProvider = new AESProvider();
					// The reply is encrypted. The decrypted text is checked again for the same
					// blank markers, because an empty list can also arrive encrypted.
					String decvalue = aesProvider.decrypt(strvalue);
					Log.d("KBlist", decvalue);

					if ( decvalue.equals(null)
							|| decvalue.equals("null")
							|| decvalue.equals("") || decvalue.equals("[]")) {
						favkbadapter.notifyDataSetChanged();
						Toast.makeText(this, "您还未添加知识收藏哦,请添加后再试~",
								Toast.LENGTH_LONG).show();
					}else{
						KBlist = gson.fromJson(decvalue, listType);
						if (KBlist != null && KBlist.size() > 0) {
							favkbadapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case TYPE_KBArticleRemoveFromFavourites:
				// The first property is a numeric status, and 0 means removed. Both outcomes
				// refetch so the list stays in line with the server.
				int result = Integer.parseInt(soapObject.getProperty(0)
						.toString().trim());
				if (result == 0) {
					ToastUtil.show(this, "删除成功~");
					sendRequest(this, TYPE_GetKBArticleFromFavouritesJson, 0);
				} else {
					ToastUtil.show(this, "删除失败，请稍后重试！");
					sendRequest(this, TYPE_GetKBArticleFromFavouritesJson, 0);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after the base handling so the screen is closed.
		finish();
	}

}
