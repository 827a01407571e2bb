/*
 * Shows a screen of featured articles: it requests an encrypted JSON article list from a SOAP
 * service every time it resumes, decrypts and parses it, puts the first three articles into three
 * fixed image and title slots, and lists any further articles in a ListView below them. The
 * request goes through the BaseActivity hooks: onResume calls sendRequest, getRequestContent
 * builds the call, and parseResponse receives the reply and fills the views. topiclist holds the
 * whole parsed list and secondlist holds its tail from index 3. Both lists are shared by the click
 * handlers and the adapter. A pulsing hint is shown only while the static first-run flag is still
 * true, and onDestroy clears that flag.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.SharePreferenceUtil;
import com.telvolia.yslpublicapp.component.BorderScrollView;
import com.telvolia.yslpublicapp.component.ListViewUtility;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class YMTopics extends BaseActivity {
	private Context context;
	private ListView lv_ymtopic;
	private LinearLayout ll_flowMore;
	private ImageView iv_flowmore;
	private Button listbtn;
	private ImageView topicImageView1;
	private ImageView topicImageView2;
	private ImageView topicImageView3;
	private TextView topicTextView1;
	private TextView topicTextView2;
	private TextView topicTextView3;
	private YMadapter ymadapter;
	private BorderScrollView borderScrollView;
	/**
	 * Holds the whole parsed reply and is replaced on every successful response; slot clicks read
	 * indexes 0 to 2 from it.
	 */
	private ArrayList<KBArticle> topiclist = new ArrayList<KBArticle>();
	private Animation animation;
	/**
	 * Directory built from external storage and a string resource, passed to ImageTool.setGifImage
	 * along with each article's image id.
	 */
	private String imageDir;
	private static final int TYPE_GetSpecialArticleJson = 7;
	private int verticalMinDistance = 20;
	private int minVelocity = 0;
	private boolean isMain = false;
	/**
	 * Stays null until a reply with more than three articles arrives; row i of the list is article
	 * i + 3 of topiclist.
	 */
	private ArrayList<KBArticle> secondlist = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ym_topics);
		context = getApplicationContext();
		// When true, back navigation goes to MainInfoActivity instead of the previous screen (see
		// onBackPressed).
		isMain = getIntent().getBooleanExtra("isMain", false);
		initView();
	}

	private boolean isfirst = true;
	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("雅妈专题");
		listbtn = (Button) findViewById(R.id.funBtn);
		listbtn.setVisibility(View.INVISIBLE);
		listbtn.setBackgroundResource(R.drawable.orderlist_icon);
		ll_flowMore = (LinearLayout) findViewById(R.id.ll_flowMore);
		iv_flowmore = (ImageView) findViewById(R.id.iv_flowmore);
		// Reads a static flag that onDestroy sets to false, so the hint below appears only until
		// this activity has been destroyed once in the process.
		isfirst = SharePreferenceUtil.PREFERENCES_ISFIRST;
		if (isfirst) {
			// Fades from fully transparent to opaque over 2 s, then reverses, and repeats without
			// end to make the hint pulse.
			animation = new AlphaAnimation(0, 1); // 初始和结束的透明度
			animation.setDuration(2000);// 设置动画持续时间
			animation.setRepeatCount(Animation.INFINITE); // 设置重复次数
			animation.setRepeatMode(Animation.REVERSE);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Restarts the animation if it ever ends, so the pulse keeps running while the
					// hint is visible.
					animation.start();
				}
			});
			ll_flowMore.setVisibility(View.VISIBLE);
			iv_flowmore.setAnimation(animation);
			animation.start();
		} else {
			ll_flowMore.setVisibility(View.GONE);
		}

		borderScrollView = (BorderScrollView) findViewById(R.id.borderscrollview);
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// At the bottom of the scroll view the hint is no longer needed, so its animation
				// is detached and the layout is hidden at once.
				iv_flowmore.setAnimation(null);
				animation = null;
				ll_flowMore.setVisibility(View.GONE);
				System.gc();
			}

			@Override
			public void onElse() {
				// Any other scroll position builds a new one-second fade-out and hides the hint
				// when it ends.
				animation = new AlphaAnimation(1, 0); // 初始和结束的透明度
				animation.setDuration(1000);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ll_flowMore.setVisibility(View.GONE);
					}
				});
				iv_flowmore.setAnimation(animation);
				animation.start();
			}

		});

		topicTextView1 = (TextView) findViewById(R.id.ymtopic_tv1);
		topicImageView1 = (ImageView) findViewById(R.id.ymtopic_iv1);
		topicTextView2 = (TextView) findViewById(R.id.ymtopic_tv2);
		topicImageView2 = (ImageView) findViewById(R.id.ymtopic_iv2);
		topicTextView3 = (TextView) findViewById(R.id.ymtopic_tv3);
		topicImageView3 = (ImageView) findViewById(R.id.ymtopic_iv3);
		// Slots 2 and 3 are squares that share the screen width minus a margin. For a 1080 px
		// screen where Tools.dip2px returns 87 for 29, each side is (1080 - 87) / 2 = 496 px.
		int width3 = (Tools.GetMetrics(this).widthPixels
				- Tools.dip2px(YMTopics.this, 29)) / 2;
		ViewGroup.LayoutParams lp3 = topicImageView3.getLayoutParams();
		lp3.width = width3;
		lp3.height = width3;
		topicImageView3.setLayoutParams(lp3);
		// Slot 2 gets the same LayoutParams object as slot 3, so both use the same square size.
		topicImageView2.setLayoutParams(lp3);
		topicImageView1.setOnClickListener(this);
		topicImageView2.setOnClickListener(this);
		topicImageView3.setOnClickListener(this);
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ getResources().getString(R.string.HDImagePath);

		findViewById(R.id.btnPM).setOnClickListener(this);
		findViewById(R.id.btnHome).setOnClickListener(this);
		findViewById(R.id.btnOC).setOnClickListener(this);
		findViewById(R.id.btnmy).setOnClickListener(this);

		lv_ymtopic = (ListView) findViewById(R.id.ym_list);
		ymadapter = new YMadapter(YMTopics.this);
		lv_ymtopic.setAdapter(ymadapter);
		// Position arg2 indexes secondlist, which starts at topiclist index 3, so row 0 opens the
		// fourth article.
		lv_ymtopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent thisIntent = new Intent(YMTopics.this,
						ChildCareTipsDeatilActivity.class);
				thisIntent.putExtra("KBArticleTitle", "雅妈专题");
				thisIntent.putExtra("KBArticle",
								(Serializable) secondlist.get(arg2));
				startActivity(thisIntent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again each time the user returns.
		// parseResponse removes this dialog first.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GetSpecialArticleJson, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btnHome:
			bundle.putString("curTab", "tab0");
			openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP,
					bundle);
			finish();
			break;

		case R.id.btnPM:
			bundle.putString("curTab", "tab2");
			openActivity(MainTabActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP,
					bundle);
			finish();
			break;
		case R.id.btnOC:
			// Online QA and the personal area open only when isLimit(v) returns false. Otherwise
			// nothing is opened and this screen stays.
			if (!this.isLimit(v)) {
				openActivity(OnLineQA.class, Intent.FLAG_ACTIVITY_CLEAR_TOP,
						null);
				finish();
			}
			break;
		case R.id.btnmy:
			if (!this.isLimit(v)) {
				openActivity(MyAffairsActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP,
						null);
				finish();
			}
			break;
		case R.id.navBack:
			// In the isMain case onBackPressed already calls finish, so it runs twice on that
			// path.
			this.onBackPressed();
			finish();
			break;
		case R.id.funBtn:
			Intent intent = new Intent(this, YMTopicsList.class);
			startActivity(intent);
			break;
		case R.id.ymtopic_iv1:
			// Each slot checks that the list has an article at its index before opening it. A
			// failed or short reply gives a toast instead of an IndexOutOfBoundsException.
			if(topiclist==null || topiclist.size() < 1){
				Toast.makeText(this, "获取专题资料失败，请检查网络并返回重试！", Toast.LENGTH_LONG).show();
			}else{
			Intent i1 = new Intent(YMTopics.this,ChildCareTipsDeatilActivity.class);
			i1.putExtra("KBArticleTitle", "雅妈专题");
			i1.putExtra("KBArticle",topiclist.get(0));
			startActivity(i1);
			}
			break;
		case R.id.ymtopic_iv2:
			if(topiclist==null || topiclist.size() < 2){
				Toast.makeText(this, "获取专题资料失败，请检查网络并返回重试！", Toast.LENGTH_LONG).show();
			}else{
			Intent i2 = new Intent(YMTopics.this,ChildCareTipsDeatilActivity.class);
			i2.putExtra("KBArticleTitle", "雅妈专题");
			i2.putExtra("KBArticle",topiclist.get(1));
			startActivity(i2);
			}
			break;
		case R.id.ymtopic_iv3:
			if(topiclist==null || topiclist.size() < 3){
				Toast.makeText(this, "获取专题资料失败，请检查网络并返回重试！", Toast.LENGTH_LONG).show();
			}else{
			Intent i3 = new Intent(YMTopics.this,ChildCareTipsDeatilActivity.class);
			i3.putExtra("KBArticleTitle", "雅妈专题");
			i3.putExtra("KBArticle",topiclist.get(2));
			startActivity(i3);
			
			}
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The parent's request takes priority; a call is built here only when super returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		} else {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
			Map<String, Object> Params = new HashMap<String, Object>();
			// Every request sends only the AuthKey parameter. For types other than
			// TYPE_GetSpecialArticleJson, Method is left unset.
			Params.put("AuthKey", AuthKey);
			switch (type) {
			case TYPE_GetSpecialArticleJson:
				remoteProcessCall.Method = "GetSpecialArticleJson";
				break;
			default:
				break;
			}
			remoteProcessCall.Params = Params;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		try {
			// The progress dialog is removed before anything else, so it closes even when the
			// parent handles the reply or parsing fails.
			this.removeDialog(DIALOG_PROGRESS);
			if (super.parseResponse(type, response))
				return true;
			SoapObject soapObject = (SoapObject) response;
			// Property 0 of the SOAP reply carries the encrypted payload as text.
			String strvalue = String.valueOf(soapObject.getProperty(0));
			if (strvalue.equals(null) || strvalue.equals("null")
					|| strvalue.equals("") || strvalue.equals("[]")) {
				Toast.makeText(this, "获取资料失败，请稍后再试~", Toast.LENGTH_LONG).show();
				return true;
			}
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<KBArticle>>() {
			}.getType();
			AESProvider aesProvider = new AESProvider();
			// Decrypting yields the JSON text. It gets the same empty checks as the raw value,
			// since an encrypted non-empty string can still decode to an empty result.
			String decvalue = aesProvider.decrypt(strvalue);
			if (decvalue.equals(null) || decvalue.equals("null")
					|| decvalue.equals("") || decvalue.equals("[]")) {
				Toast.makeText(this, "获取资料失败，请稍后再试~", Toast.LENGTH_LONG).show();
				return true;
			}
			switch (type) {
			case TYPE_GetSpecialArticleJson:
				Log.d("雅妈专题", decvalue);
				// Replaces topiclist with the new list. Gson can return null here, and both
				// branches below then skip.
				topiclist = gson.fromJson(decvalue, listType);
				// With up to three articles only the slots are filled. For example, 5 articles
				// fill the three slots and put articles 3 and 4 into the list.
				if (topiclist != null && topiclist.size() <= 3) {
					filldata();
				} else if (topiclist != null && topiclist.size() > 3) {
					filldata();
					filllist();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/*
	 * 设置topic的内容
	 */
	private void filldata() {
		// The cases fall through on purpose: size 3 fills slot 3, then slot 2, then slot 1, and
		// size 2 starts at slot 2. Any size above 3 takes the default branch, which fills all
		// three slots the same way.
		if (topiclist != null && topiclist.size() > 0) {
			switch (topiclist.size()) {
			case 3:
				topicTextView3.setText(topiclist.get(2).getTitle().toString()
						.trim());
				ImageTool.setGifImage(imageDir, topicImageView3,
						topiclist.get(2).getImageGUID(), -1);
			case 2:
				topicTextView2.setText(topiclist.get(1).getTitle().toString()
						.trim());
				ImageTool.setGifImage(imageDir, topicImageView2,
						topiclist.get(1).getImageGUID(), -1);
			case 1:
				// The first slot spans the screen width minus a 20 dip margin and shows its image
				// centered at that width.
				int width = Tools.GetMetrics(this).widthPixels
						- Tools.dip2px(YMTopics.this, 20);
				ViewGroup.LayoutParams lp = topicImageView1.getLayoutParams();
				lp.width = width;
				topicImageView1.setLayoutParams(lp);
				topicImageView1.setScaleType(ImageView.ScaleType.CENTER);

				ImageTool.setGifImage(imageDir, topicImageView1,
						topiclist.get(0).getImageGUID(), width);
				topicTextView1.setText(topiclist.get(0).getTitle().toString()
						.trim());
				break;
			default:
				width = Tools.GetMetrics(this).widthPixels
						- Tools.dip2px(YMTopics.this, 20);
				lp = topicImageView1.getLayoutParams();
				lp.width = width;
				topicImageView1.setLayoutParams(lp);
				topicImageView1.setScaleType(ImageView.ScaleType.CENTER);

				ImageTool.setGifImage(imageDir, topicImageView1,
						topiclist.get(0).getImageGUID(), width);
				topicTextView1.setText(topiclist.get(0).getTitle().toString()
						.trim());
				topicTextView2.setText(topiclist.get(1).getTitle().toString()
						.trim());
				ImageTool.setGifImage(imageDir, topicImageView2,
						topiclist.get(1).getImageGUID(), -1);
				topicTextView3.setText(topiclist.get(2).getTitle().toString()
						.trim());
				ImageTool.setGifImage(imageDir, topicImageView3,
						topiclist.get(2).getImageGUID(), -1);
				break;
			}
		}
	}

	private void filllist() {
		// A new list is built from index 3 onward, so repeated responses don't add to rows from an
		// earlier reply.
		secondlist = new ArrayList<KBArticle>();
		for (int i = 3; i < topiclist.size(); i++) {
			secondlist.add(topiclist.get(i));
		}
		ymadapter.notifyDataSetChanged();
		ListViewUtility lvu = new ListViewUtility();
		// The ListView height is set from its rows after the data change, so it is measured with
		// the new item count.
		lvu.setListViewHeightBasedOnChildren(lv_ymtopic);
	}

	@Override
	public void onBackPressed() {
		if (isMain) {
			// 清空本页面保存的数据
			topiclist = null;
			secondlist = null;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFirst", true);
			openActivity(MainInfoActivity.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
			System.gc();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static first-run flag, so later instances skip the pulsing hint.
		SharePreferenceUtil.PREFERENCES_ISFIRST = false;
		super.onDestroy();
	}

	/**
	 * Reads secondlist from the enclosing activity rather than holding its own copy, so filllist
	 * only has to replace that list and call notifyDataSetChanged.
	 */
	private class YMadapter extends BaseAdapter {
		Context context;

		public YMadapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before a reply with more than three articles arrives, secondlist is null and the
			// list shows no rows.
			if (secondlist == null) {
				return 0;
			}
			return secondlist.size();
		}

		@Override
		public Object getItem(int position) {
			return secondlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when there is one and inflates favouritkb_item only for
			// new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.favouritkb_item, null);
			}
			KBArticle kb = secondlist.get(position);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.ymtopic_item_iv);
			TextView tv = (TextView) convertView
					.findViewById(R.id.ymtopic_title);
			// When the article's image id equals the fixed id compared here, the bundled company
			// logo is shown instead of loading an image.
			if (!kb.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
				ImageTool.setGifImage(imageDir, iv, kb.getImageGUID());
			} else {
				iv.setImageResource(R.drawable.company_logo);
			}
			tv.setText(kb.getTitle());
			return convertView;
		}

	}
}
