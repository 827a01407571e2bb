package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Notice;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeDetailBaseHttpActivity extends BaseActivity {
	private TextView detailTitle;
	private WebView mWebView;
	private Notice notice;
	private LinearLayout ll_Comment;
	private EditText txt_Comment;
	private final static int TYPE_SETHASREAD = 0, TYPE_API_GETMYNOTICEDETAILJSON = 1, TYPE_COMMENTCONTENT = 2;
	private int NoticeID;
	private boolean isMain = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nt_noticedetail);
		isMain = getIntent().getBooleanExtra("isMain", false);
		Intent thisIntent = getIntent();
		Serializable noticeTemp = thisIntent.getSerializableExtra("notice");
		NoticeID = thisIntent.getIntExtra("NoticeID", 0);
		initView();
		if (noticeTemp == null) {
			if (NoticeID == 0) {
				finish();
			} else {
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_API_GETMYNOTICEDETAILJSON, 0);
			}
		} else {
			notice = (Notice) noticeTemp;
			fillData();
		}
	}

	private void initView() {
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txtTitle)).setText("公告详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_send).setOnClickListener(this);
		detailTitle = (TextView) findViewById(R.id.txt_topic);
		mWebView = ((WebView) findViewById(R.id.detail_webView));
		mWebView.getSettings().setLoadsImagesAutomatically(true);// 影响图片内容
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		txt_Comment = (EditText) findViewById(R.id.txt_Comment);
		ll_Comment = (LinearLayout) findViewById(R.id.ll_Comment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			if (!notice.getHasRead()) {
				Button btom_messagecount = (Button) findViewById(R.id.btom_messagecount);
				int count = Integer.valueOf(btom_messagecount.getText().toString()) - 1;
				if (count > 0) {
					btom_messagecount.setText(String.valueOf(count));
				} else {
					btom_messagecount.setVisibility(View.GONE);
				} 
			}
		} catch (Exception e) {
			
		}
		
	}

	private void fillData() {
		StringBuilder jsstr = new StringBuilder();
		jsstr.append("<script type='text/javascript'>");
		jsstr.append("function ResizeImages() { ");
		jsstr.append("var myimg,oldwidth;");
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
		detailTitle.setText(notice.getTopic());
		mWebView.loadDataWithBaseURL(null, notice.getContent() + jsstr, "text/html", "utf-8", null);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(DIALOG_PROGRESS);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress(null, getString(R.string.loading_data), null, null, true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setUseWideViewPort(true);
				view.getSettings().setLoadWithOverviewMode(true);
				view.loadUrl(url);
				return true;
			}
		});

		if (!notice.getHasRead()) {
			sendRequest(this, TYPE_SETHASREAD, 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_send:
			if (!TextUtils.isEmpty(txt_Comment.getText())) {
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_COMMENTCONTENT, 0);
			}
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		final String NAMESPACE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
		remoteProcessCall = new RemoteProcessCall();
		Map<String, Object> Params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_SETHASREAD:
			remoteProcessCall.REMOTE = NAMESPACE;
			remoteProcessCall.Method = "SetHasRead";
			Params.put("AuthKey", AuthKey);
			Params.put("NoticeID", notice.getID());
			remoteProcessCall.Params = Params;
			break;
		case TYPE_COMMENTCONTENT:
			remoteProcessCall.REMOTE = NAMESPACE;
			remoteProcessCall.Method = "AddComment";
			Params.put("AuthKey", AuthKey);
			Params.put("NoticeID", notice.getID());
			Params.put("CommentContent", String.valueOf(txt_Comment.getText()));
			remoteProcessCall.Params = Params;
			break;
		case TYPE_API_GETMYNOTICEDETAILJSON:
			remoteProcessCall.REMOTE = NAMESPACE;
			remoteProcessCall.Method = "GetMyNoticeDetailJson";
			Params.put("AuthKey", AuthKey);
			Params.put("NoticeID", NoticeID);
			remoteProcessCall.Params = Params;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			String Aesvalue = "";
			switch (type) {
			case TYPE_API_GETMYNOTICEDETAILJSON:
				removeDialog(DIALOG_PROGRESS);
				Gson gson = new Gson();
				Type noticeType = new TypeToken<Notice>() {
				}.getType();
				Aesvalue = soapObject.getPropertyAsString(0);
				Aesvalue = new AESProvider().decrypt(Aesvalue);
				notice = gson.fromJson(Aesvalue, noticeType);
				if (notice != null) {
					fillData();
				} else {
					finish();
				}
				break;
			case TYPE_SETHASREAD:
				int result = Integer.parseInt(soapObject.getProperty("SetHasReadResult").toString());
				switch (result) {
				}
				break;
			case TYPE_COMMENTCONTENT:
				removeDialog(DIALOG_PROGRESS);
				int resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
				if (resultCode == 0) {
					showShortToast("评论成功");
					txt_Comment.setText("");
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (isMain) {
			Intent i = new Intent(this, MainInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isFirst", true);
			startActivity(i);
			System.gc();
			finish();
		} else {
			super.onBackPressed();
			finish();
		}
	}
}
