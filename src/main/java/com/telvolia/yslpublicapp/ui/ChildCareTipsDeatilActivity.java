/*
 * Shows one knowledge article passed in the intent: a title, an optional image, and the HTML
 * content in a WebView with a script that shrinks wide images. Buttons open the comment screen
 * with the same intent, share the article, or send a SOAP request to add it to favourites.
 * Collected state comes from the article's own flag and from the locally stored CollectedKB string
 * of bracketed IDs. parseResponse appends to that string and fillData reads it.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ChildCareTipsDeatilActivity extends BaseActivity {
	private static final int TYPE_KBARTICLEADDTOFAVOURITES = 1;
	KBArticle article;
	private WebView mWebView;
	private Button bt_collect;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcaretips_detail);

		// Every later step reads the article, so the activity closes at once when the extra is
		// missing.
		article = (KBArticle) getIntent().getSerializableExtra("KBArticle");
		if (article == null) {
			finish();
			return;
		}

		initView();

	}

	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		;
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		title = "育儿知识";
		// The title defaults to a fixed label unless the caller passed KBArticleTitle. fillData
		// also compares against this title when deciding whether to show the image.
		if (getIntent().getStringExtra("KBArticleTitle") != null) {
			title = getIntent().getStringExtra("KBArticleTitle");
		}
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		findViewById(R.id.bt_comment).setOnClickListener(this);
		findViewById(R.id.bt_share).setOnClickListener(this);
		bt_collect = (Button) findViewById(R.id.bt_collect);
		bt_collect.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title)).setText(article.getTitle());
		mWebView = (WebView) findViewById(R.id.detail_webView);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		fillData();
	}

	private void fillData() {

		// 判断是否有图片需要显示
		ImageView iv_artic = ((ImageView) findViewById(R.id.iv_artic));

		// The image is shown only when the article's image GUID differs from the fixed GUID tested
		// here and the title is not the one compared. Its width is the screen width in pixels less
		// the pixel value of 40dp.
		if (!article.getImageGUID().equals("00000000-0000-0000-0000-000000000000") && !title.equals("雅妈专题")) {
			String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.HDImagePath);
			int width = Tools.GetMetrics(this).widthPixels - Tools.dip2px(this, 40);
			ImageTool.setGifImage(imageDir, iv_artic, article.getImageGUID(), width);
		} else {
			iv_artic.setVisibility(View.GONE);
		}

		// IDs are stored wrapped in brackets so that a lookup matches whole IDs only. With
		// "[12][34]" stored, ID 3 searches for "[3]" and is not found, while a bare "3" would have
		// matched.
		if (article.getHasCollected() || util.getStringValue("CollectedKB").indexOf("[" + article.getID() + "]") >= 0) {
			bt_collect.setText("已收藏");
			bt_collect.setEnabled(false);
		}
		StringBuilder jsstr = new StringBuilder();
		jsstr.append("<script type='text/javascript'>");
		jsstr.append("function ResizeImages() { ");
		jsstr.append("var myimg,oldwidth;");
		// The injected ResizeImages script caps each image at 260 on screens up to 480px wide,
		// otherwise at 300, and scales the height by the same ratio. With a cap of 300, a 600x400
		// image becomes 300x200.
		if (Tools.GetMetrics(this).widthPixels <= 480) {
			jsstr.append("var maxwidth=260;");
		} else {
			jsstr.append("var maxwidth=300;");
		}
		jsstr.append("for(i=0;i <document.images.length;i++){");
		jsstr.append("myimg = document.images[i];");
		jsstr.append("if(myimg.width > maxwidth){");
		jsstr.append("oldwidth = myimg.width;");
		jsstr.append("myimg.style.width = maxwidth;");
		jsstr.append("myimg.style.height = myimg.height * (maxwidth/oldwidth);");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("ResizeImages();");
		jsstr.append("</script>");
		// The script is appended after the article HTML so that document.images already lists the
		// article's images when it runs.
		mWebView.loadDataWithBaseURL(null, article.getContent() + jsstr, "text/html", "utf-8", null);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(DIALOG_PROGRESS);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress(null, getString(R.string.loading_data), null, null, true);
			}

			// Links load inside this same WebView with wide viewport and overview mode turned on.
			// Returning true after loadUrl keeps the navigation here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setUseWideViewPort(true);
				view.getSettings().setLoadWithOverviewMode(true);
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_comment: // 论坛
			if (isLimit(v)) {
				break;
			}
			// Reusing this activity's intent carries the KBArticle and KBArticleTitle extras over
			// to the comment screen.
			Intent intent = getIntent();
			intent.setClass(ChildCareTipsDeatilActivity.this, ChildCareTipsCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_collect: // 收藏
			if (isLimit(v)) {
				break;
			}
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_KBARTICLEADDTOFAVOURITES, 0);
			;
			break;
		case R.id.bt_share: // 分享
			String shareimageurl = null;
			// The share image is the download base URL plus the image GUID. It falls back to a
			// fixed logo when the GUID is the fixed value or the result is empty.
			if (!article.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
				shareimageurl = MCApplication.getInstance().DownLoadUrl + article.getImageGUID();
			}
			if (shareimageurl == null || shareimageurl.equals("")) {
				shareimageurl = "http://vip.app.example/MClub/Images/APPLOGO.png";
			}
			UserInfo user = (UserInfo) util.GetObjectValue("UserInfo");
			String shareURL = article.getShareURL();
			if (shareURL == null || shareURL.equals("")) {
				shareURL = "http://vip.app.example/MClub/APP/";
			}
			// For a logged-in user, the aspnet user id is appended to the share URL as a GUID
			// parameter.
			if (user != null) {
				shareURL = shareURL + "&GUID=" + user.getaspnetUserId();
			}
			String shareTitle = article.getTitle();
			if (shareTitle == null || shareTitle.equals("")) {
				shareTitle = "来自雅妈宝贝会员APP的分享";
			}
			String sharecontent = "我觉得这篇《" + shareTitle + "》很好哦！亲，向你极力推荐，快来看看吧~链接:" + shareURL;
			showShare(false, null, false, shareTitle, sharecontent, shareimageurl, shareURL);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;

		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall c = super.getRequestContent(type);
		if (c != null)
			return c;
		c = new RemoteProcessCall();
		c.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {

		case TYPE_KBARTICLEADDTOFAVOURITES: {
			c.Method = "KBArticleAddToFavourites";
			// The article ID tells the service which article to add to favourites.
			Params.put("ArticleID", article.getID());
			break;
		}

		}
		c.Params = Params;

		return c;
	}

	@Override
	public boolean parseResponse(int type, Object callResult) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, callResult))
			return true;
		SoapObject s = (SoapObject) callResult;
		switch (type) {
		case TYPE_KBARTICLEADDTOFAVOURITES:
			// The first property must be an integer string, because parseInt throws
			// NumberFormatException on anything else. Any value of zero or above counts as
			// success.
			int result = Integer.parseInt(s.getPropertyAsString(0));
			if (result >= 0) {
				showToast("您已成功收藏");
				bt_collect.setText("已收藏");
				// Appending the bracketed ID means fillData disables the button when this article
				// is opened again.
				util.setStringValue("CollectedKB", util.getStringValue("CollectedKB") + "[" + article.getID() + "]");
			} else {
				showToast("收藏失败");
			}

			break;
		}
		return true;

	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused and resumed along with the activity, so its page stops running
		// while the activity is in the background.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}
}
