/*
 * Shows one article fetched by ID. onCreate reads the ArticleID extra and closes at once when it
 * is missing or 0. Otherwise it shows a progress dialog and sends the single request type.
 * getRequestContent builds the SOAP call from AuthKey and ArticleID. parseResponse decrypts the
 * first returned property, maps the JSON onto Article, and then either fills the title and web
 * view or finishes the screen. The progress dialog is dismissed when the response arrives, and the
 * web view client dismisses it again when the page finishes.
 */
package com.telvolia.yslpublicapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Article;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 积分商品介绍
 */
public class KB_ArticleDetailActivity extends BaseActivity {

    /**类型:获取文章详细信息*/
    private static final int TYPE_GETARTICLEDETAILJSON = 0;

    private TextView detailTitle;
    private WebView mWebView;
    private Article article;
    private int ArticleID;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_articledetail);

        // The default 0 doubles as "no ID given", so an article whose ID is 0 can never be shown:
        // the activity finishes before any request is sent.
        ArticleID = getIntent().getIntExtra("ArticleID",0);
        if(ArticleID==0){
            finish();
            return;
        }
        initView();
        showProgress(null, getString(R.string.loading_data), null, null, true);
        // The reply comes back through parseResponse with this same type, and that is where the
        // progress dialog shown just above is removed.
        sendRequest(KB_ArticleDetailActivity.this, TYPE_GETARTICLEDETAILJSON, 0);

        setbottombarCheck(1);
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("积分产品介绍");
        findViewById(R.id.navBack).setOnClickListener(this);

        detailTitle = (TextView) findViewById(R.id.txt_topic);
        mWebView = (WebView) findViewById(R.id.detail_webView);
        mWebView.getSettings().setLoadsImagesAutomatically(true);//设置是否自动加载图片
        mWebView.getSettings().setBuiltInZoomControls(true);//设置是否按钮支持缩放
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否加载JavaScript;
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    private void fillData() {
        detailTitle.setText(article.getTitle());

        //设置内容
        mWebView.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
        // While this client is attached, each page start shows the progress dialog again and each
        // page finish removes it.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(null, KB_ArticleDetailActivity.this.getString(R.string.loading_data), null, null, true);

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.navBack:
                onBackPressed();
            break;
            default:break;
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type)
    {
        // The base class gets the first chance to build the call. This class builds the article
        // request only when the base returns null, so request types the base handles take
        // precedence.
        RemoteProcessCall rpc = super.getRequestContent(type);
        if (rpc != null)
            return rpc;
        rpc = new RemoteProcessCall();
        Map<String, Object> params = new HashMap<String, Object>();
        // For an unknown type the call is returned without REMOTE, Method or Params set.
        switch (type) {
            case TYPE_GETARTICLEDETAILJSON:
                rpc.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
                rpc.Method = "GetArticleDetailJson";
                params.put("AuthKey", AuthKey);
                params.put("ArticleID", ArticleID);
                rpc.Params = params;
                break;
            default:
                break;
        }
        return  rpc;
    }

    @Override
    public boolean parseResponse(int type, Object data) {
        // The dialog is dismissed before dispatch, so it also closes for responses the base class
        // consumes.
        removeDialog(DIALOG_PROGRESS);
        // The base returns true when it has handled the response; only a false result falls
        // through to the article parsing here.
        if (!super.parseResponse(type, data)) {
            SoapObject object=(SoapObject)data;
            switch (type) {
                case TYPE_GETARTICLEDETAILJSON:
                    Gson gsoncp = new Gson();
                    Type articleType = new TypeToken<Article>(){}.getType();
                    // The first property holds an AES-encrypted JSON string. It is decrypted
                    // first, and only then parsed into Article.
                    String resultString =new AESProvider().decrypt(object.getPropertyAsString(0));
                    article = gsoncp.fromJson(resultString, articleType);
                    if(article!=null){
                        fillData();
                    }else {
                        // When parsing yields null, the screen closes instead of showing an empty
                        // title and page.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        // The response is always reported as handled, whichever branch ran.
        return true;
    }
}
