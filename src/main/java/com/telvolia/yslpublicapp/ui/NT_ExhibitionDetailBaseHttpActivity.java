/*
 * Shows the detail of one notice: a topic line, its HTML body in a WebView, four task rows and a
 * comment box. The notice either arrives whole in the "notice" extra and is shown at once, or is
 * fetched by its "NoticeID" extra through the GetMyNoticeDetailJson call, whose reply is
 * decrypted, parsed and then shown. fillData is the single place that renders a notice, and it
 * also sends SetHasRead when the notice is still unread. All network work goes through the base
 * class: sendRequest takes a type code, getRequestContent builds the SOAP call for that code, and
 * parseResponse handles the reply under the same code. The task rows only change local flags and
 * icons and never reach the server.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 消息详情
 *
 */
public class NT_ExhibitionDetailBaseHttpActivity extends BaseActivity
{
    private TextView detailTitle;
    private WebView mWebView;
    /**
     * Set in onCreate from the extra or in parseResponse from the fetched detail; fillData,
     * onStart and the SetHasRead and AddComment requests all read it, so it must be set before any
     * of them runs.
     */
    private Notice notice;
    @SuppressWarnings("unused")
    private LinearLayout ll1, ll2, ll3, ll4, ll_Comment;
    private TextView tv1, tv2, tv3, tv4;
    private ImageView iv1, iv2, iv3, iv4;
    private EditText txt_Comment;
    /**
     * Zero means no id was passed; onCreate then closes the screen when no notice object came
     * either.
     */
    private int NoticeID;
    /**
     * Chooses where the back button goes; see onBackPressed.
     */
    private boolean isMain = false;
    /**
     * One flag per task row, starting false; they are only held in memory, so a new instance
     * always starts with all four rows unfinished.
     */
    boolean isFinish1 = false;
    boolean isFinish2 = false;
    boolean isFinish3 = false;
    boolean isFinish4 = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_exhibitiondetail);
        // Reads the intent once here and again below; both reads get the same intent.
        isMain = this.getIntent().getBooleanExtra("isMain",false);
        Intent thisIntent = this.getIntent();
        Serializable noticeTemp = thisIntent.getSerializableExtra("notice");
        NoticeID = thisIntent.getIntExtra("NoticeID", 0);
        // Views must be bound before fillData runs, because fillData writes into detailTitle and
        // mWebView.
        initView();
        if(noticeTemp == null)
        {
            if(NoticeID == 0)
            {
                // With neither a notice nor an id there is nothing to show; nothing after this
                // branch runs, so finishing here leaves no half-filled screen.
                this.finish();
            }
            else
            {
                // The progress dialog stays up until parseResponse removes it when the detail
                // reply comes back.
                this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
                sendRequest(this, TYPE_API_GETMYNOTICEDETAILJSON, 0);
            }
        }
        else
        {
            notice = (Notice) noticeTemp;
            fillData();
        }
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // The header's function button is hidden but still takes its space, which keeps the title
        // in place.
        findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.txtTitle)).setText("公告详情");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.bt_send).setOnClickListener(this);
        detailTitle = (TextView)findViewById(R.id.txt_topic);
        mWebView = (WebView)findViewById(R.id.detail_webView);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // JavaScript must be on, because fillData appends a script that resizes the images in the
        // notice body.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        ll1 = (LinearLayout)findViewById(R.id.ll1);
        ll2 = (LinearLayout)findViewById(R.id.ll2);
        ll3 = (LinearLayout)findViewById(R.id.ll3);
        ll4 = (LinearLayout)findViewById(R.id.ll4);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        tv1 = (TextView)findViewById(R.id.tv_title1);
        tv2 = (TextView)findViewById(R.id.tv_title2);
        tv3 = (TextView)findViewById(R.id.tv_title3);
        tv4 = (TextView)findViewById(R.id.tv_title4);
        iv1 = (ImageView)findViewById(R.id.iv_image1);
        iv2 = (ImageView)findViewById(R.id.iv_image2);
        iv3 = (ImageView)findViewById(R.id.iv_image3);
        iv4 = (ImageView)findViewById(R.id.iv_image4);
        // initView only runs from onCreate, when every flag is still false, so these lines always
        // show the unfinished icon and text at first.
        iv1.setImageResource(isFinish1 ? R.drawable.finishtask:R.drawable.unfinishtask);
        tv1.setText(isFinish1 ? "已完成" : "未完成");
        iv2.setImageResource(isFinish2 ? R.drawable.finishtask:R.drawable.unfinishtask);
        tv2.setText(isFinish2 ? "已完成" : "未完成");
        iv3.setImageResource(isFinish3 ? R.drawable.finishtask:R.drawable.unfinishtask);
        tv3.setText(isFinish3 ? "已完成" : "未完成");
        iv4.setImageResource(isFinish4 ? R.drawable.finishtask:R.drawable.unfinishtask);
        tv4.setText(isFinish4 ? "已完成" : "未完成");
        txt_Comment = (EditText)findViewById(R.id.txt_Comment);
        ll_Comment = (LinearLayout)findViewById(R.id.ll_Comment);
    }


    /**
     * Lowers the unread badge by one when this notice is unread: a badge of "3" becomes "2", while
     * "1" gives 0 and hides the badge.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // A null notice (still being fetched), a missing badge view or badge text that is not
            // a number all throw here, and the empty catch ignores them, so the badge is left as
            // it was.
            if(!notice.getHasRead())
            {
                Button btom_messagecount = (Button)findViewById(R.id.btom_messagecount);
                int count = Integer.valueOf(btom_messagecount.getText().toString()) - 1;
                if(count > 0)
                {
                    btom_messagecount.setText(String.valueOf(count));
                }
                else
                {
                    btom_messagecount.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Type codes passed to sendRequest; getRequestContent and parseResponse switch on the same
     * values to build each call and to handle its reply.
     */
    private static final int TYPE_SETHASREAD = 0;
    private static final int TYPE_API_GETMYNOTICEDETAILJSON = 1;
    private static final int TYPE_COMMENTCONTENT = 2;

    /**
     * 填充数据
     */
    private void fillData()
    {
        // Builds a script that is added after the notice HTML; it runs once the body is parsed and
        // shrinks every image wider than maxwidth while keeping its aspect ratio.
        StringBuilder jsstr = new StringBuilder();
        jsstr.append("<script type='text/javascript'>");
        jsstr.append("function ResizeImages() { ");
        jsstr.append("var myimg,oldwidth;");
        // Screens up to 480 pixels wide get a 260 limit, wider ones 300; on a narrow screen an
        // image 520 wide and 200 high becomes 260 by 100.
        if(Tools.GetMetrics(this).widthPixels <= 480)
        {
            jsstr.append("var maxwidth=260;");
        }
        else
        {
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
        // A null base URL and the utf-8 encoding match the default encoding set in initView, so
        // the Chinese text in the body renders correctly.
        mWebView.loadDataWithBaseURL(null, notice.getContent() + jsstr, "text/html", "utf-8", null);
        // The client is attached after loading starts, and it shows or removes the progress dialog
        // for this page and for every link opened from it.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                NT_ExhibitionDetailBaseHttpActivity.this.removeDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                NT_ExhibitionDetailBaseHttpActivity.this.showProgress(null, NT_ExhibitionDetailBaseHttpActivity.this.getString(R.string.loading_data), null, null, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links open inside this WebView and not in an external browser; wide viewport and
                // overview mode make full web pages fit the screen width.
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.loadUrl(url);
                return true;
            }
        });
        // Only unread notices send SetHasRead; read notices send nothing.
        if(!notice.getHasRead())
        {
            sendRequest(this, TYPE_SETHASREAD, 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.navBack:
                this.onBackPressed();
                break;
            // Each of the four rows opens a dialog with that task's text; the positive button
            // marks the row finished and the negative button marks it unfinished, then the icon
            // and label are redrawn from the flag.
            case R.id.ll1:
                AlertDialog.Builder builder = new AlertDialog.Builder(NT_ExhibitionDetailBaseHttpActivity.this);
                builder.setMessage("随时随地，充值、兑换、查询、咨询一手掌控。量身定制育儿信息，参与互动及分享，真正关心雅妈与宝宝的暖心小助手。").setPositiveButton("已完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish1 = true;
                        iv1.setImageResource(isFinish1 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv1.setText(isFinish1 ? "已完成" : "未完成");
                    }
                }).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish1 = false;
                        iv1.setImageResource(isFinish1 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv1.setText(isFinish1 ? "已完成" : "未完成");
                    }
                }).show();
                
                break;
            case R.id.ll2:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(NT_ExhibitionDetailBaseHttpActivity.this);
                builder2.setMessage("不用一分钟，带您历游新西兰黄金奶源带，从水源、牧草到液奶体验纯净自然生长的奶源。").setPositiveButton("已完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish2 = true;
                        iv2.setImageResource(isFinish2 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv2.setText(isFinish2 ? "已完成" : "未完成");
                    }
                }).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish2 = false;
                        iv2.setImageResource(isFinish2 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv2.setText(isFinish2 ? "已完成" : "未完成");
                    }
                }).show();
                
                break;
            case R.id.ll3:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(NT_ExhibitionDetailBaseHttpActivity.this);
                builder3.setMessage("示例商贸集团，致力于打造母婴O2O生态系统，为消费者提供丰富海内外独家优质产品,欢迎到现场体验便捷网络购物及了解更多招商信息。").setPositiveButton("已完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish3 = true;
                        iv3.setImageResource(isFinish3 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv3.setText(isFinish3 ? "已完成" : "未完成");
                    }
                }).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish3 = false;
                        iv3.setImageResource(isFinish3 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv3.setText(isFinish3 ? "已完成" : "未完成");
                    }
                }).show();
                
                break;
            case R.id.ll4:
                AlertDialog.Builder builder4 = new AlertDialog.Builder(NT_ExhibitionDetailBaseHttpActivity.this);
                builder4.setMessage("我们用心让您放心。深度追溯，透明公开质量追溯信息，让您裸眼见证从源头至成品严苛监控的每一罐高品质。").setPositiveButton("已完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish4 = true;
                        iv4.setImageResource(isFinish4 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv4.setText(isFinish4 ? "已完成" : "未完成");
                    }
                }).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isFinish4 = false;
                        iv4.setImageResource(isFinish4 ? R.drawable.finishtask:R.drawable.unfinishtask);
                        tv4.setText(isFinish4 ? "已完成" : "未完成");
                    }
                }).show();
                
                break;
            case R.id.bt_send:
                // An empty comment does nothing; otherwise the progress dialog shows until the
                // AddComment reply is parsed.
                if(!TextUtils.isEmpty(txt_Comment.getText()))
                {
                    this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_COMMENTCONTENT, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The base class gets the first chance to build the call for a type; only when it returns null
     * is one of this screen's three calls built.
     */
    @Override
    public RemoteProcessCall getRequestContent(int type)
    {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if(remoteProcessCall != null)
        {
            return remoteProcessCall;
        }
        else
        {
            remoteProcessCall = new RemoteProcessCall();
            Map<String, Object> Params = new HashMap<String, Object>();
            switch(type)
            {
                case TYPE_SETHASREAD:
                    // All three calls go to the same SOAP service and differ only in Method and
                    // Params; the AuthKey from the base class is sent with each.
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
                    remoteProcessCall.Method = "SetHasRead";
                    Params.put("AuthKey", AuthKey);
                    // Uses the id of the loaded notice, so this request only works after notice
                    // has been set.
                    Params.put("NoticeID", notice.getID());
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_API_GETMYNOTICEDETAILJSON:
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
                    remoteProcessCall.Method = "GetMyNoticeDetailJson";
                    Params.put("AuthKey", AuthKey);
                    // Uses the id from the intent, because here notice is not loaded yet.
                    Params.put("NoticeID", NoticeID);
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_COMMENTCONTENT:
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
                    remoteProcessCall.Method = "AddComment";
                    Params.put("AuthKey", AuthKey);
                    Params.put("NoticeID", notice.getID());
                    // Reads the text box when the request is built, so it sends what was typed
                    // when Send was pressed.
                    Params.put("CommentContent", String.valueOf(txt_Comment.getText()));
                    remoteProcessCall.Params = Params;
                    break;
            }
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response)
    {
        // The cases below only run for replies the base class did not handle; the method always
        // returns true either way.
        if(!super.parseResponse(type, response))
        {
            // Each reply is read as a SOAP object whose first property holds the result.
            SoapObject soapObject = (SoapObject)response;
            switch(type)
            {
                case TYPE_SETHASREAD:
                    // The read-flag result is parsed, but every value leads to the same empty
                    // branch, so no value changes the screen.
                    int result = Integer.parseInt(soapObject.getProperty("SetHasReadResult").toString());
                    switch(result)
                    {
                        case 0:
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_API_GETMYNOTICEDETAILJSON:
                    // Closes the dialog from onCreate before rendering; fillData may then show its
                    // own dialog again when the page starts loading.
                    removeDialog(DIALOG_PROGRESS);
                    Gson gson = new Gson();
                    String str = soapObject.getPropertyAsString(0);
                    Type noticeType = new TypeToken<Notice>() {}.getType();
                    // The reply property is an encrypted string: it is decrypted with AESProvider,
                    // then Gson turns the JSON into a Notice.
                    notice = gson.fromJson(new AESProvider().decrypt(str), noticeType);
                    if(notice != null)
                    {
                        fillData();
                    }
                    else
                    {
                        // Without a usable notice the screen has nothing to show and closes.
                        this.finish();
                    }
                    break;
                case TYPE_COMMENTCONTENT:
                    removeDialog(DIALOG_PROGRESS);
                    // Code 0 means the comment was accepted: a toast shows and the box is cleared,
                    // while any other code leaves the text so it can be sent again.
                    int resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));
                    switch(resultCode)
                    {
                        case 0:
                        	showShortToast("评论成功");
                            txt_Comment.setText("");
                            break;
                    }
                    break;
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {
    	// When opened with isMain true, back goes to MainInfoActivity with CLEAR_TOP, which
    	// removes the activities above it, and adds isFirst=true; otherwise it uses the normal
    	// back action.
    	if (isMain) {
    		Intent intent = new Intent(this, MainInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isFirst", true);
			startActivity(intent);
			System.gc();
			finish();
		}else {
			super.onBackPressed();	
			finish();
		}
    	
    };
}
