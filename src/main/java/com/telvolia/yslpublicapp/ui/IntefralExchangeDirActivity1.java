/*
 * Shows the points-exchange catalog screen: a list of gift catalogs, with a banner carousel and a
 * charity-help section placed in the list's header view. Data arrives through numbered remote
 * requests. getRequestContent builds each call from its type, and parseResponse handles each
 * reply, often by sending the next request. A fresh load therefore runs balance, then
 * advertisements, then catalogs, with help text requested alongside. Results are cached through
 * util and reused for up to ten minutes. Catalog images come through an attachment-URL request
 * keyed by row, while banner and help images are downloaded directly by URL; both end up in a
 * shared memory cache and in files under imageDir.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT.ERRORCODE;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.AdvViewPager;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.component.youyuanTextView;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Advertisement;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.GiftCatalog;
import com.telvolia.yslpublicapp.entity.IntegralHelp;
import com.telvolia.yslpublicapp.entity.IntegralHelpAtt;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Uses inherited members that are not declared here, including sendRequest, util, AuthKey,
 * openActivity and the base getRequestContent and parseResponse that this class extends.
 */
public class IntefralExchangeDirActivity1 extends BaseActivity {

	/**
	 * Request types also serve as keys. 0 fetches catalogs, catalog rows use types from 1 upward,
	 * 100 and 101 are exact types, 200 and above fetch gifts, and -1000 fetches member info. Exact
	 * values are tested before the open-ended ranges pick up the rest.
	 */
	private static final int TYPE_GETGIFCATALOGS = 0; // 获取目录

	/**
	 * 图片的类型
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;

	/**
	 * 获取广告信息
	 */
	private static final int TYPE_GetAdvertisementList = 100;
	private static final int TYPE_GETINTEGRALHELPSTRINGJSON = 101;

	/**
	 * Null until it is loaded from the cache or from the catalog reply; OrderAdapter reports zero
	 * rows while it is null.
	 */
	private ArrayList<GiftCatalog> mGiftCatalogs;
	/**
	 * Lower bound for gift requests. Each such type is mapped to its catalog in hs_catalog, and
	 * the reply is filed under that catalog in hs_gifts.
	 */
	private static final int TYPE_GETGIFTSRECOMMENDTOAPPJSON = 200; // 根据目录ID号获取产品
	/**
	 * Also passed as the negative position for the help image, which makes downloadImage2 route
	 * that image to iv_pdtclassify instead of the carousel.
	 */
	private static final int TYPE_INIT_GETMYMEMBERINFO = -1000; // 获取会员信息
	/**
	 * Maps a request type to the catalog image GUID being fetched. Entries are removed in the
	 * download callback whatever the outcome, and the row loader skips a GUID that is still
	 * present.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	/**
	 * Maps a gift request type to its catalog. An existing key makes requestGift return early, so
	 * each type is requested at most once per activity instance.
	 */
	private HashMap<Integer, String> hs_catalog = new HashMap<Integer, String>();
	/**
	 * Maps a catalog to its gifts. It is restored from the "GiftS" cache or filled one reply at a
	 * time, and the whole map is saved back after each reply.
	 */
	private HashMap<String, ArrayList<Gift>> hs_gifts = new HashMap<String, ArrayList<Gift>>();
	/**
	 * Maps a position to the image URL being downloaded: carousel pages use 0 and up, the help
	 * image uses -1000. An entry is removed only after a successful decode, so after a failure
	 * later calls for that position skip the download.
	 */
	private HashMap<Integer, String> doanloadadGuids = new HashMap<Integer, String>();
	private IntegralHelp integralhelp = null;

	private ListView order_list;
	private OrderAdapter mOrderAdapter;
	private String imageDir;
	/**
	 * Static, so the count outlives this instance; onRestart redisplays it without querying.
	 */
	public static int shopcartNum = 0;
	private Button bt_couponcount;// 购物车数量
	private Button bt_loading;
	/**
	 * Assigned only when the balance reply is parsed, then passed to the list, cart and detail
	 * screens. On the cached start path it stays null.
	 */
	private String balancePoints; // 获取账户积分余额

	// ******广告******
	private RelativeLayout rlAdv;
	/**
	 * Holds one ImageView per advertisement, in advlist order; AdvAdapter pages and the imageViews
	 * dots use the same indices.
	 */
	private List<View> advs;
	/**
	 * Written by onPageSelected on the UI thread and advanced by advThread, so a manual swipe
	 * moves where the rotation continues from.
	 */
	private int currentPage = 0;
	private ImageView[] imageViews = null;

	private ArrayList<Advertisement> advlist = new ArrayList<Advertisement>();
	private AdvAdapter advadapter = new AdvAdapter();
	private ImageView iv_pdtclassify;
	/**
	 * Only one rotation thread should run: setadv interrupts the previous thread before starting
	 * another, and onDestroy interrupts the last one.
	 */
	private Thread advThread; // 广告轮播线程

	/**
	 * 
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.intefralexchangedir);
		((TextView) findViewById(R.id.txtTitle)).setText("");
		findViewById(R.id.navBack).setVisibility(View.GONE);
		order_list = (ListView) this.findViewById(R.id.order_list);
		// Both image loaders read and write files in this folder on external storage, named by the
		// HDImagePath string.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.HDImagePath);
		bt_couponcount = (Button) this.findViewById(R.id.bt_couponcount1);
		bt_loading = (Button) this.findViewById(R.id.bt_loading);// 加载图片
		this.findViewById(R.id.shopCardBtn).setVisibility(View.GONE);
		mOrderAdapter = new OrderAdapter(this);
		// The header view is added before setAdapter, because ListView needs its headers in place
		// before an adapter is set.
		initadvertisement();
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The banner header occupies list position 0, so list position n maps to catalog
				// n-1; tapping position 2 opens mGiftCatalogs.get(1).
				GiftCatalog gif = mGiftCatalogs.get(position-1);// 得到对象
				// Reuses the launching intent, so its existing extras travel along with the name,
				// id and balance.
				Intent thisIntent = getIntent();
				thisIntent.setClass(IntefralExchangeDirActivity1.this, IntefralExchangeListActivity.class);
				Bundle b = new Bundle();
				b.putString("name", gif.getName());
				b.putString("id", gif.getID());
				b.putString("balancePoints", balancePoints);
				thisIntent.putExtras(b);
				startActivity(thisIntent);
			}
		});
		inittopbar();// 顶部导航
		try {
			// **********************************广告**********************************************************************//
			// 判断内存是否有数据，有加载到界面，没有就访问接口
			advlist = (ArrayList<Advertisement>) util.GetObjectValue("AdvertisementList");
			integralhelp = (IntegralHelp) util.GetObjectValue("IntegralHelp");
			// Ads and help are drawn from cache only when both are present. If either is missing,
			// the gift timestamp is cleared, which forces the full network chain below.
			if (advlist != null && integralhelp != null) {
				setadv();
				setIntegralHelp();
			} else {
				util.Remove("GetGIFTInfoTime");
			}
			// **************************************gift*****************************************************************//
			// 获取上次更新的时间，超过10分钟重新获取数据
			long lastactivetime = util.getLongValue("GetGIFTInfoTime");
			// A zero timestamp means no record. Minutes are floored: 599,999 ms elapsed gives 9
			// and the cache is used, while 600,000 ms gives 10 and data is reloaded.
			if (lastactivetime != 0l && (System.currentTimeMillis() - lastactivetime) / 1000 / 60 < 10) {
				mGiftCatalogs = (ArrayList<GiftCatalog>) util.GetObjectValue("GiftCatalog");
				hs_gifts = (HashMap<String, ArrayList<Gift>>) util.GetObjectValue("GiftS");
				if (mGiftCatalogs != null && hs_gifts != null) {
					fillData();
					bt_loading.setVisibility(View.GONE);
				} else {
					// The timestamp is recent but cached data is missing, so only the catalogs are
					// refetched; the balance is not requested on this path.
					sendRequest(this, TYPE_GETGIFCATALOGS, 0);
				}
			} else {
				// Starts the full chain: balance, then advertisements, then catalogs, with help
				// text requested alongside.
				getAdvertisementList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 检查商家信息补全状态
	 * 
	 * @return
	 */
	private boolean updateInfo() {
		// Always returns false, so every guarded branch in onClick opens its screen.
		return false;
	}

	/**
	 * 
	 * 初始化广告
	 */
	private void setadv() {

		final AdvViewPager vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv);
		vpAdv.setBackgroundResource(R.color.white);
		// 设置小圆点viewpager
		ViewGroup vg = (ViewGroup) rlAdv.findViewById(R.id.viewGroup);
		// Old dots are cleared so that repeated calls do not stack indicators, for example once
		// from cache and again from a network reply.
		vg.removeAllViews();
		// 清空所有活动图片
		advs = new ArrayList<View>();
		if (advlist != null)
			for (final Advertisement m : advlist) {
				ImageView iv = new ImageView(IntefralExchangeDirActivity1.this);
				iv.setScaleType(ScaleType.FIT_XY);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A nonzero notice ID takes priority; the URL is opened in the browser
						// only when the ID is 0 and the URL is not empty.
						if (m.getNoticeID() != 0) {
							Bundle pBundle = new Bundle();
							pBundle.putInt("NoticeID", m.getNoticeID());
							openActivity(NT_NoticeDetailBaseHttpActivity.class, pBundle);
						} else if (!TextUtils.isEmpty(m.getURL())) {
							// AuthKey is joined with & when a '?' appears after the first
							// character, and with ? otherwise; page?id=3 becomes
							// page?id=3&AuthKey=... .
							Uri uri = Uri.parse(m.getURL().indexOf("?") > 0 ? m.getURL() + "&AuthKey=" + AuthKey : m
									.getURL() + "?AuthKey=" + AuthKey);
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}
				});
				advs.add(iv);// 添加广告图片
			}
		// advs is rebuilt before the adapter is set, since AdvAdapter reads that list directly for
		// its count and pages.
		vpAdv.setAdapter(advadapter);
		vpAdv.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				for (int i = 0; i < advs.size(); i++) {
					if (i == arg0) {
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		imageViews = new ImageView[advs.size()];
		for (int i = 0; i < advs.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Each dot is 25 by 25 pixels with a 15-pixel left margin; the first dot starts
			// focused to match page 0.
			LayoutParams lp = new LayoutParams(25, 25);
			lp.setMargins(15, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			// 圆点
			vg.addView(imageViews[i]);
		}
		// The handler is created on the UI thread that calls setadv, so setCurrentItem runs there
		// even though advThread sends the messages; msg.what carries the page index.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				vpAdv.setCurrentItem(msg.what);
				super.handleMessage(msg);
			}
		};
		if (advThread != null) {
			advThread.interrupt();
		}
		advThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(5000);
						currentPage++;
						// Wraps after the last page: with 3 pages the sequence is 1, 2, 0, 1, and
						// with no pages it always posts 0.
						if (currentPage > advs.size() - 1) {
							currentPage = 0;
						}
						handler.sendEmptyMessage(currentPage);
					} catch (InterruptedException e) {
						// An interrupt, even during sleep, is the only way out of the loop.
						return;
					}
				}
			}
		});
		advThread.start();
	}

	// *****************************公益**********************************************************************************************//
	private void setIntegralHelp() {

		ListView lv_pdtclassify = (ListView) rlAdv.findViewById(R.id.lv_pdtclassify);
		iv_pdtclassify = (ImageView) rlAdv.findViewById(R.id.iv_pdtclassify);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Builds one row per help attachment with its classify text; rows follow getAtts() order,
		// so a tap at position n opens that attachment's article.
		for (IntegralHelpAtt m : integralhelp.getAtts()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", m.getPDTClassify());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.pdtclassify_item, new String[] { "title" },
				new int[] { R.id.tv_classify });
		lv_pdtclassify.setAdapter(adapter);

		lv_pdtclassify.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
				Bundle pBundle = new Bundle();
				pBundle.putInt("ArticleID", (integralhelp.getAtts().get(positon).getArticleID()));
				openActivity(KB_ArticleDetailActivity.class, pBundle);
			}
		});
		// The help image goes through the banner loader with position -1000, which makes
		// downloadImage2 place it in iv_pdtclassify.
		setGifImage(TYPE_INIT_GETMYMEMBERINFO, iv_pdtclassify, integralhelp.getImageURL());
	}

	private void initadvertisement() {
		rlAdv = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.advertisement, null);
		// The header is added as not selectable, so taps on it do not reach the catalog item
		// listener.
		order_list.addHeaderView(rlAdv, null, false);
	}

	private void inittopbar() {
		// These listeners are the activity itself; onClick dispatches on the view ID.
		findViewById(R.id.btnpointcharge).setOnClickListener(this);
		findViewById(R.id.btnStore).setOnClickListener(this);
		findViewById(R.id.btnshopcart).setOnClickListener(this);
		RadioButton btnorder = (RadioButton) findViewById(R.id.btnorder);
		btnorder.setOnClickListener(this);
		btnorder.setText("兑换订单");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The cart count is read from the local database for the cached member with flag 1. With
		// no cached member the badge is left alone, and the cursor is closed in finally even when
		// the query throws.
		Member member = (Member) util.GetObjectValue("Member");
		if (member != null) {
			int memberId = member.getCRMID();
			Cursor shopCardCurson = null;
			try {
				ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
				shopCardCurson = shopCardDBProvider.queryMyshopCart(memberId, 1);
				shopcartNum = shopCardCurson.getCount();
				// The badge is shown only for a nonzero count; a count of zero leaves it as it
				// was.
				if (shopcartNum > 0) {
					bt_couponcount.setText(String.valueOf(shopcartNum));
					bt_couponcount.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (shopCardCurson != null) {
					shopCardCurson.close();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the rotation thread so it no longer posts pages after the activity is gone.
		if (advThread != null) {
			advThread.interrupt();
		}
	}

	public void onClick(View v) {
		// BaseActivity handles the click first, then this screen handles its own IDs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnpointcharge:
			if (!updateInfo()) {
				openActivity(ScanProductCodeActivity.class);
			}
			break;
		case R.id.btnorder:// 我的订单
			if (!updateInfo()) {
				openActivity(MyExchangeOrderActivity.class);
			}
			break;
		case R.id.btnStore:
			showShortToast("功能开发中，敬请期待");
			break;
		case R.id.btnshopcart:
		case R.id.shopCardBtn:
			if (!updateInfo()) {
				Bundle pbundle = new Bundle();
				pbundle.putString("balancePoints", balancePoints);
				openActivity(MyShopCartActivity.class, pbundle);
			}
			break;

		case R.id.navBack:
			Tools.ShowFinishMessage(IntefralExchangeDirActivity1.this, "请确认是否退出应用？");
			break;
		}
	}

	/**
	 * 
	 * 获取账户积分余额，返回后再加载广告
	 */
	private void getAdvertisementList() {
		// Despite its name, this starts with the points-balance request; the balance reply then
		// loads advertisements and help text.
		sendRequest(this, TYPE_GETPOINTSBALANCE, 0);
	}

	/**
	 * 获取request包内容
	 * 
	 * @param type
	 *            请求类型
	 * @return request包内容
	 */
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance; only types for which it returns null are built
		// here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_INIT_GETMYMEMBERINFO) // 登陆获取的会员信息
			{
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetMyMemberInfoJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = Params;
			} else if (type >= TYPE_GETGIFTSRECOMMENDTOAPPJSON) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetGiftsRecommendToAppJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Catalog", hs_catalog.get(type));
				remoteProcessCall.Params = Params;
			} else if (type == TYPE_GETGIFCATALOGS) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetGiftCatalogsJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				// Catalogs are always requested under the fixed parent ID 1.
				Params.put("SuperID", 1);
				remoteProcessCall.Params = Params;
			} else if (type == TYPE_GetAdvertisementList) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetAdvertisementListJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = Params;
			}
			// *****************************公益*********************************//
			else if (type == TYPE_GETINTEGRALHELPSTRINGJSON) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetIntegralHelpStringJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = Params;
			}
			// 获取图片下载地址
			else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String guidStr = doanloadGuids.get(type);
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", guidStr);
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	/**
	 * 解释从网络获取数据
	 * 
	 * @param type
	 *            请求类型
	 * @param pRtnObj
	 *            soap返回数据
	 * @return 解释是否成功
	 */
	public boolean parseResponse(int type, Object pRtnObj) {
		// A false from the base class means it did not consume the reply, so the reply is
		// processed here; this method always returns true.
		if (!super.parseResponse(type, pRtnObj)) { // 基础验证
			SoapObject soapObject = (SoapObject) pRtnObj;
			if (type == TYPE_INIT_GETMYMEMBERINFO) {
				removeDialog(DIALOG_PROGRESS);
				Member member = new Member();
				Gson gson = new Gson();
				Type memberType = new TypeToken<Member>() {
				}.getType();
				String personStr = soapObject.getProperty(0).toString();
				AESProvider des = new AESProvider();
				// The member JSON arrives encrypted and is decrypted before Gson parses it. The
				// result is cached as "Member" and the cart badge is refreshed as in onStart.
				personStr = des.decrypt(personStr);
				member = gson.fromJson(personStr, memberType);
				util.setObjectValue("Member", member);
				int memberId = member.getCRMID();
				Cursor shopCardCurson = null;
				try {
					ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
					shopCardCurson = shopCardDBProvider.queryMyshopCart(memberId, 1);
					shopcartNum = shopCardCurson.getCount();
					if (shopcartNum > 0) {
						bt_couponcount.setText(String.valueOf(shopcartNum));
						bt_couponcount.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (shopCardCurson != null) {
						shopCardCurson.close();
					}
				}
			} else if (type == TYPE_GETPOINTSBALANCE) {
				// Whole balances print without decimals, others are rounded to one place: 1200.0
				// gives "1200", 12.56 gives "12.6", and 0.5 formats as ".5", which parseDouble
				// turns back into "0.5".
				double blancesPoints = Double.parseDouble(soapObject.getPropertyAsString(0));
				int points = Double.valueOf(blancesPoints).intValue();
				if (points == blancesPoints) {
					balancePoints = String.valueOf(points);
				} else {
					DecimalFormat df = new DecimalFormat("#.0");
					balancePoints = String.valueOf(Double.parseDouble(df.format(blancesPoints)));
				}

				// Cached ads skip their request and go straight to catalogs; otherwise the ad
				// reply sends the catalog request, so catalogs always follow either way.
				advlist = (ArrayList<Advertisement>) util.GetObjectValue("AdvertisementList");
				if (advlist != null) {
					setadv();
					// 获取礼品目录
					sendRequest(this, TYPE_GETGIFCATALOGS, 0);
				} else {
					sendRequest(this, TYPE_GetAdvertisementList, 0);
				}
				// *****************************公益介绍***********************//
				integralhelp = (IntegralHelp) util.GetObjectValue("IntegralHelp");
				if (integralhelp != null) {
					setIntegralHelp();
				} else {
					// 获取公益介绍
					sendRequest(this, TYPE_GETINTEGRALHELPSTRINGJSON, 0);
				}
			} else if (type == TYPE_GetAdvertisementList) {
				String strvalue = soapObject.getPropertyAsString(0);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Advertisement>>() {
				}.getType();
				advlist = gson.fromJson(strvalue, listType);
				// An empty or missing ad list is neither cached nor drawn, but the catalog request
				// is still sent.
				if (advlist != null && advlist.size() > 0) {
					util.setObjectValue("AdvertisementList", advlist);
					setadv();
				}
				// 获取礼品目录
				sendRequest(this, TYPE_GETGIFCATALOGS, 0);
			}
			// ***************************获取公益介绍***************************//
			else if (type == TYPE_GETINTEGRALHELPSTRINGJSON) {
				String strvalue = soapObject.getPropertyAsString(0);
				Gson gson = new Gson();
				Type helpType = new TypeToken<IntegralHelp>() {
				}.getType();
				integralhelp = gson.fromJson(strvalue, helpType);
				if (integralhelp != null) {
					util.setObjectValue("IntegralHelp", integralhelp);
					setIntegralHelp();
				}
			}
			else if (type == TYPE_GETGIFCATALOGS) {
				// 获取结果
				bt_loading.setVisibility(View.GONE);
				// Read by property name, and the emptiness test runs on the text before it is
				// decrypted.
				String strvalue = String.valueOf(soapObject.getProperty("GetGiftCatalogsJsonResult"));
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<GiftCatalog>>() {
				}.getType();
				if (strvalue.equals("null") || TextUtils.isEmpty(strvalue) || strvalue.equals("[]")) {
					showLongToast("未能获取礼品目录");
				} else {
					AESProvider des = new AESProvider();
					mGiftCatalogs = gson.fromJson(des.decrypt(strvalue), listType);
					if ("null".equalsIgnoreCase(strvalue)) {
						Toast.makeText(IntefralExchangeDirActivity1.this, "没有目录信息!", Toast.LENGTH_SHORT).show();
					} else {
						util.setObjectValue("GiftCatalog", mGiftCatalogs);
						fillData();
					}
				}
			} else if (type >= TYPE_GETGIFTSRECOMMENDTOAPPJSON) {
				bt_loading.setVisibility(View.GONE);
				String value = String.valueOf(soapObject.getProperty(0));
				AESProvider des = new AESProvider();
				// Unlike catalogs, gift replies are decrypted before the emptiness test.
				value = des.decrypt(value);
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Gift>>() {
				}.getType();
				if (value.equals("null") || TextUtils.isEmpty(value) || value.equals("[]")) {
					showLongToast("未能获取产品信息");
				} else {
					ArrayList<Gift> gitfs = gson.fromJson(value, listType);
					// This is the only place the gift timestamp is written, so the ten-minute
					// reuse in onCreate counts from the last non-empty gift reply.
					util.setLongValue("GetGIFTInfoTime", System.currentTimeMillis());
					// The gifts are filed under the catalog recorded for this request type.
					hs_gifts.put(hs_catalog.get(type), gitfs);
					mOrderAdapter.notifyDataSetChanged();
					util.setObjectValue("GiftS", hs_gifts);// 保存更新对象
				}
			} else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				// An empty result shows a toast, while the literal text "null" is ignored
				// silently.
				String urlStr = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
				if (TextUtils.isEmpty(urlStr)) {
					showLongToast("未能获取图片信息");
				} else if (!"null".equalsIgnoreCase(urlStr)) {
					downloadImage(type, urlStr);// 下载图片
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * 根据索引下载图片
	 * 
	 * @param guidKey
	 * @param imageUrl
	 */
	private void downloadImage(final int guidKey, String imageUrl) {
		try {

			// The GUID is read back under the request type; the file is saved as jpg, with the URL
			// from the reply as its attachment name.
			final String guidStr = doanloadGuids.get(guidKey);

			Attachment att = new Attachment();
			att.setAttName(imageUrl);
			att.setExtName("jpg");
			att.setGUID(guidStr);

			MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {

				@Override
				public void execute(ERRORCODE errcode, Object obj) {
					// Removed on every outcome, so a GUID whose download failed is requested again
					// the next time its row is drawn.
					doanloadGuids.remove(guidKey);
					if (errcode == ERRORCODE.SUCCESS) {

						try {
							Bitmap image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
							// Cached under the GUID that the row loader looks up, so after the
							// redraw getView finds the bitmap in memory.
							ImageLoader.getInstance().addBitmapToMemoryCache(guidStr, image);
							mOrderAdapter.notifyDataSetChanged();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onDownloadSize(int size) {

				}
			});
		} catch (Exception e) {
			// Failures to start the download are sent to analytics as well as logged.
			MobclickAgent.reportError(this, e.getMessage());
			e.printStackTrace();
		}
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	private void requestImage(int requestType, String imageGUID) {
		// The GUID must be stored before sending, because getRequestContent and downloadImage read
		// it back by this type.
		doanloadGuids.put(requestType, imageGUID);
		sendRequest(this, requestType, 0);
	}

	private void requestGift(int requestType, String catalog) {
		// 如果之前已经请求过，就不重复请求
		if (hs_catalog.containsKey(requestType)) {
			return;
		}
		bt_loading.setVisibility(View.VISIBLE);
		hs_catalog.put(requestType, catalog);
		sendRequest(this, requestType, 0);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks for confirmation to leave the app.
		Tools.ShowFinishMessage(IntefralExchangeDirActivity1.this, "请确认是否退出应用？");
	}

	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reports no rows until a catalog list exists, so the list can be attached before any
			// data arrives.
			return mGiftCatalogs == null ? 0 : mGiftCatalogs.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftCatalogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
			// recycled row reuses them.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.giftcatalogslist, null);
				viewHolder = new ViewHolder();
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftcatalogslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftcatalogslist_name);
				viewHolder.gift1_name = (TextView) convertView.findViewById(R.id.gift1_name);
				viewHolder.gift1_point = (youyuanTextView) convertView.findViewById(R.id.gift1_point);
				viewHolder.gift2_name = (TextView) convertView.findViewById(R.id.gift2_name);
				viewHolder.gift2_point = (youyuanTextView) convertView.findViewById(R.id.gift2_point);
				viewHolder.ll_gift2 = (LinearLayout) convertView.findViewById(R.id.ll_gift2);
				viewHolder.ll_gift1 = (LinearLayout) convertView.findViewById(R.id.ll_gift1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("#.###");
			GiftCatalog gif = mGiftCatalogs.get(position);// 得到对象
			viewHolder.giftName.setText(gif.getName());
			String imageGUID = gif.getImageGUID();
			if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// position here is the catalog index, without the header offset used by the click
				// listener.
				setGifImage(position, viewHolder.giftImage, imageGUID);
			} else {
				viewHolder.giftImage.setImageResource(R.drawable.company_logo);
			}
			return convertView;
		}

		private void setGifImage(int position, ImageView gisImageView, String imageGUID) {
			// Lookup order is memory cache, then a file named GUID.jpg under imageDir, then a
			// download; while the GUID is already being fetched, the logo is shown.
			Bitmap image = ImageLoader.getInstance().getBitmapFromMemoryCache(imageGUID);
			gisImageView.setBackgroundColor(Color.WHITE);
			if (image == null) {
				if (!doanloadGuids.containsValue(imageGUID)) {
					// 如果本地已经下载过，直接从文件中读取
					File localImageFile = new File(imageDir, imageGUID + ".jpg");
					if (localImageFile.exists()) {
						try {
							image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
							if (image != null) {
								ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID, image);
								gisImageView.setImageBitmap(image);
							} else {
								gisImageView.setImageResource(R.drawable.company_logo);
								localImageFile.delete();
								// An unreadable file is deleted and fetched again. The request
								// type is position + 1, so row 0 uses type 1 and never collides
								// with catalog type 0.
								requestImage(position + 1, imageGUID);
							}
						} catch (OutOfMemoryError e) {
							// An out-of-memory decode shows the logo and does not trigger a retry.
							gisImageView.setImageResource(R.drawable.company_logo);
						} catch (Exception e) {
						}
					} else {
						requestImage(position + 1, imageGUID);
					}
				} else {
					gisImageView.setImageResource(R.drawable.company_logo);
				}
			} else {
				gisImageView.setImageBitmap(image);
			}
		}

		class ViewHolder {
			ImageView giftImage;
			TextView giftName;
			TextView gift1_name;
			youyuanTextView gift1_point;
			TextView gift2_name;
			youyuanTextView gift2_point;
			LinearLayout ll_gift1;
			LinearLayout ll_gift2;
		}

		/**
		 * Opens the detail screen for gift index within key's list in hs_gifts; a tap before that
		 * catalog's gifts are loaded does nothing.
		 */
		public class MyOnClickListener implements OnClickListener {
			private int index = 0;
			private String key = "0";

			public MyOnClickListener(int i, String catalog) {
				this.index = i;
				this.key = catalog;
			}

			@Override
			public void onClick(View v) {
				if (hs_gifts.containsKey(key)) {
					Gift gift = hs_gifts.get(key).get(index);
					Intent intent = getIntent();
					intent.setClass(IntefralExchangeDirActivity1.this, IntefralExchangeDetailActivity.class);
					intent.putExtra("gift", gift);
					intent.putExtra("balancePoints", balancePoints);
					startActivity(intent);
				}
			}
		}
	}

	// ******************************** 广告及公益介绍图片加载 *******************************//

	private void setGifImage(int position, ImageView gisImageView, String imageGUID) {
		// Same lookup order as the row loader, but downloads in flight are tracked by position,
		// and the local file name is the last path segment of the URL.
		Bitmap image = ImageLoader.getInstance().getBitmapFromMemoryCache(imageGUID);
		if (image == null) {
			// While this position is downloading, nothing is set and the view keeps whatever it
			// showed.
			if (!doanloadadGuids.containsKey(position)) {
				// 如果本地已经下载过，直接从文件中读取
				File localImageFile = new File(imageDir, imageGUID.substring(imageGUID.lastIndexOf("/") + 1));
				if (localImageFile.exists()) {
					try {
						image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
						if (image != null) {
							ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID, image);
							gisImageView.setImageBitmap(image);
						} else {
							gisImageView.setImageResource(R.drawable.company_logo);
							localImageFile.delete();
							downloadImage2(imageGUID, position);
						}
					} catch (OutOfMemoryError | Exception e) {
						gisImageView.setImageResource(R.drawable.company_logo);
					}
				} else {
					downloadImage2(imageGUID, position);
				}
			}
		} else {
			gisImageView.setImageBitmap(image);
		}
	}

	private void downloadImage2(final String imageUrl, final int position) {
		try {
			// Recorded before the download starts, so a redraw during the download does not start
			// a second one.
			doanloadadGuids.put(position, imageUrl);
			Attachment att = new Attachment();
			att.setAttName(imageUrl);
			// The URL supplies the extension and GUID: for .../img/a1.png they are png and a1. If
			// the last '.' is not after the last '/', substring throws and the catch below reports
			// it.
			att.setExtName(imageUrl.substring(imageUrl.lastIndexOf(".") + 1));
			att.setGUID(imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf(".")));
			MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {
				@Override
				public void execute(ERRORCODE errcode, Object obj) {
					if (errcode == ERRORCODE.SUCCESS) {
						try {
							Bitmap image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
							doanloadadGuids.remove(position);
							// Cached under the full URL, the same key setGifImage looks up.
							ImageLoader.getInstance().addBitmapToMemoryCache(imageUrl, image);
							// 广告图片的位置从0开始，公益介绍图片使用负数位置
							if (position >= 0) {
								advadapter.notifyDataSetChanged();
							} else {
								iv_pdtclassify.setImageBitmap(image);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onDownloadSize(int size) {

				}
			});
		} catch (Exception e) {
			MobclickAgent.reportError(this, e.getMessage());
			e.printStackTrace();
		}
	}

	class AdvAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// advs must be assigned before the pager asks for a count; setadv sets it before
			// attaching this adapter.
			return advs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(advs.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(advs.get(position));
			// Each page starts loading its image when it is instantiated, using its page index as
			// the download key.
			setGifImage(position, (ImageView) advs.get(position), advlist.get(position).getImageURL());
			return advs.get(position);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redisplays the count from the last query without touching the database; onStart runs
		// after this and queries again.
		if (shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
	}
}
