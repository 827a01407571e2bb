/*
 * Shows the child-care tips screen: a header for the current baby, a task list, a tips list and an
 * article list, each filled from a remote SOAP call. Every call goes through sendRequest with one
 * of the TYPE_ codes. getRequestContent turns that code into an endpoint, method and AuthKey
 * parameters, and parseResponse decrypts the reply, parses it as JSON with Gson and binds the
 * lists. The task field links a row tap to the completion request and its reply. onActivityResult
 * reloads the lists when another baby is picked.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.ChildCareBabyArticleAdapter;
import com.telvolia.yslpublicapp.business.ChildCareTipsTaskAdapter;
import com.telvolia.yslpublicapp.component.ListViewUtility;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Baby;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 育儿小贴士主页
 */
public class ChildCareTipsActivity extends BaseActivity {

	/**
	 * Request codes shared by sendRequest, getRequestContent and parseResponse; each code picks
	 * the service method and how its reply is handled.
	 */
	private static final int TYPE_GETMEMBERBABYLISTJSON=1;
	private static final int TYPE_GETBABYTIPSJSON=2;
	private static final int TYPE_GETBABYARTICLEJSON=3;
	private static final int TYPE_GROWINGSETCOMPLETE=4;
	private static final int TYPE_GROWINGGETTASKJSON=5;

	private ListView lv_babyknow,lv_tips,lv_task;
	/**
	 * The lists start empty, so the size check in onResume fails until an article reply arrives;
	 * each reply replaces the whole list.
	 */
	private ArrayList<KBArticle> tasklist=new ArrayList<KBArticle>();
	private ArrayList<KBArticle> tipslist=new ArrayList<KBArticle>();
	private ArrayList<KBArticle> Articlelist=new ArrayList<KBArticle>();
	private ArrayList<Baby> babylist;
	/**
	 * The baby shown in the header, taken from the primary baby or from the picker result, and
	 * compared with the next picker result.
	 */
	private Baby curbaby;
	private ImageView iv_babypic;
	private TextView tv_babyname,tv_birthday;

	private String imageDir;
	/**
	 * Read from the launching intent; decides whether back returns to MainInfoActivity.
	 */
	private boolean isMain=false;
	UserInfo userinfo;
	private ChildCareTipsTaskAdapter taskadapter;
	/**
	 * The last tapped task row; getRequestContent reads its ID and parseResponse marks it done, so
	 * it must be set before TYPE_GROWINGSETCOMPLETE is sent.
	 */
	private KBArticle task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcaretips);
		isMain=getIntent().getBooleanExtra("isMain",false);
		initView();
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);
		userinfo=(UserInfo) util.GetObjectValue("UserInfo");
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The baby list is only requested for a non-anonymous user, but the three content requests
		// are always sent, so the header can stay unfilled.
		if(userinfo!=null&&!userinfo.getIsAnonymous()){
			sendRequest(this, TYPE_GETMEMBERBABYLISTJSON, 0);
		}
		sendRequest(this, TYPE_GROWINGGETTASKJSON, 0);
		sendRequest(this, TYPE_GETBABYTIPSJSON, 0);
		sendRequest(this, TYPE_GETBABYARTICLEJSON, 0);
		// The intro dialog is shown once, guarded by the IsFirstInTips preference.
		if(!util.getBooleanValue("IsFirstInTips", false)){
			try
			{
				final Dialog ad = new Dialog(ChildCareTipsActivity.this);
				ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ad.setCancelable(true);

				View sv = LayoutInflater.from(ChildCareTipsActivity.this).inflate(R.layout.dialog_tips, null,
						false);
				sv.findViewById(R.id.bt_Cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ad.dismiss();
					}
				});

				if (ad != null && !ad.isShowing())
				{
					ad.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					ad.getWindow().setContentView(sv);
					ad.show();
					WindowManager wm = getWindowManager();
					Display display = wm.getDefaultDisplay();
					WindowManager.LayoutParams lp = ad.getWindow()
							.getAttributes();
					// Width is the screen width minus 20dp; if dip2px returns 60 on a 1080-pixel
					// screen, the dialog is 1020 pixels wide.
					lp.width = display.getWidth()
							- Tools.dip2px(ChildCareTipsActivity.this, 20f);
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					ad.getWindow().setAttributes(lp);
				}
				// Set only after the dialog is shown; an exception earlier skips it, so the dialog
				// is tried again on the next launch.
				util.setBooleanValue("IsFirstInTips", true);
			}
			catch (Exception e)
			{
			}
		}
	}


	private void initView(){
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("育儿小贴士");
		Button funBtn=(Button)findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setBackgroundResource(R.drawable.orderlist_icon);
		iv_babypic=(ImageView) findViewById(R.id.iv_babypic);
		iv_babypic.setOnClickListener(this);
		lv_babyknow=(ListView) findViewById(R.id.lv_babyknow);
		lv_tips=(ListView)findViewById(R.id.lv_tips);
		lv_task=(ListView)findViewById(R.id.lv_task);
		tv_babyname=(TextView) findViewById(R.id.tv_babyname);
		tv_birthday=(TextView) findViewById(R.id.tv_birthday);

		lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				task=tasklist.get(position);
				// The prompt appears only for a task not yet marked done and a non-anonymous user;
				// other taps do nothing.
				if(!task.getIsCommented()&&userinfo!=null&&!userinfo.getIsAnonymous()){
					new AlertDialog.Builder(ChildCareTipsActivity.this)
					.setMessage("是否已完成任务？")
					.setPositiveButton("已完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgress(null, getString(R.string.loading_data), null, null, true);
							sendRequest(ChildCareTipsActivity.this, TYPE_GROWINGSETCOMPLETE, 0);

						}
					}).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}

			}
		});
		lv_babyknow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int index, long arg3) {
				Bundle bundle=new Bundle();
				// Index into Articlelist works because the adapter was built from this same list
				// in the same order.
				bundle.putSerializable("KBArticle", (Serializable) Articlelist.get(index));
				openActivity(ChildCareTipsDeatilActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.iv_babypic:
			if(!isLimit(v)){
				// Reuses this activity's own intent with only the class changed, so its extras
				// such as isMain go to the picker; request code 1.
				Intent intent = getIntent();
				intent.setClass(this,ChildCareTipsChoiceBabyActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			openActivity(ChildCareTipsCompleteTaskActivity.class);
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type){
		// Request codes handled by the base class return early; only this class's codes fall
		// through.
		RemoteProcessCall remoteProcessCall=super.getRequestContent(type);
		if(remoteProcessCall!=null)return remoteProcessCall;
		RemoteProcessCall remoteCall=new RemoteProcessCall();
		// Default endpoint for the tip, article and task methods; the baby-list case overrides it.
		remoteCall.REMOTE="http://203.0.113.10/MClubIF3/KBArticleService.asmx";
		Map<String,Object> Params=new HashMap<String, Object>();
		Params.put("AuthKey",AuthKey);
		switch(type){
			case TYPE_GETMEMBERBABYLISTJSON:
				remoteCall.REMOTE="http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteCall.Method="GetMemberBabyListJson";
				break;
		case TYPE_GETBABYTIPSJSON:
			remoteCall.Method="GetBabyTipsJson";
			break;
		case TYPE_GETBABYARTICLEJSON:
			remoteCall.Method="GetBabyArticleJson";
			break;
		case TYPE_GROWINGSETCOMPLETE:
			remoteCall.Method="GrowingSetComplete";
			// Reads the task set by the row tap; a null task would fail here.
			Params.put("TaskID",task.getID());
			break;
		case TYPE_GROWINGGETTASKJSON:
			remoteCall.Method="GrowingGetTaskJson";
			break;
		}
		remoteCall.Params=Params;
		return remoteCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		if(super.parseResponse(type, response))return true;
		// The first property of every reply is read as a string and decrypted before the switch,
		// for all request codes.
		SoapObject soapObject=(SoapObject) response;
		String strvalue=String.valueOf(soapObject.getProperty(0));
		Gson gson=new Gson();
		Type listType=new TypeToken<ArrayList<KBArticle>>() {}.getType();
		String decvalue=new AESProvider().decrypt(strvalue);
		switch(type){
		case TYPE_GETMEMBERBABYLISTJSON:
			listType=new TypeToken<ArrayList<Baby>>() {}.getType();
			// Takes the first baby, then the first one flagged primary; for [A, B(primary), C] the
			// header shows B.
			babylist=gson.fromJson(new AESProvider().decrypt(strvalue), listType);
			if(babylist!=null&&babylist.size()>0){
				curbaby=babylist.get(0);
				for(Baby b:babylist){
					if(b.getIsPrimary()){
						curbaby=b;
						break;
					}
				}
				fillBabyInfo(curbaby);
			}
			break;
		case TYPE_GROWINGGETTASKJSON:
			tasklist=gson.fromJson(decvalue, listType);
			taskadapter=new ChildCareTipsTaskAdapter(this,tasklist);
			lv_task.setAdapter(taskadapter);
			new ListViewUtility().setListViewHeightBasedOnChildren(lv_task);
			break;
		case TYPE_GROWINGSETCOMPLETE:
			 removeDialog(DIALOG_PROGRESS);
			// The completion result is parsed from the raw property, not the decrypted value; 0
			// marks the task done and refreshes its row, any other number shows a failure toast.
			int reult=Integer.parseInt(soapObject.getPropertyAsString(0));
			if(reult==0){
				task.setIsCommented(true);
				taskadapter.notifyDataSetChanged();
				new ListViewUtility().setListViewHeightBasedOnChildren(lv_task);
			}else {
				showToast("操作失败");
			}
			break;
		case TYPE_GETBABYTIPSJSON:
			tipslist=gson.fromJson(decvalue, listType);
			if(tipslist!=null){
				filltips();
			}
			break;
		case TYPE_GETBABYARTICLEJSON:
			// The progress dialog from onCreate or onActivityResult is dismissed when the article
			// reply arrives.
			removeDialog(DIALOG_PROGRESS);
			Articlelist=gson.fromJson(decvalue, listType);
			ChildCareBabyArticleAdapter articadapter=new ChildCareBabyArticleAdapter(this, Articlelist, imageDir);
			lv_babyknow.setAdapter(articadapter);
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds a new adapter over the current article list each time the screen resumes, once the
		// list has items.
		if(Articlelist!=null&&Articlelist.size()>0){
			ChildCareBabyArticleAdapter articadapter=new ChildCareBabyArticleAdapter(this, Articlelist, imageDir);
			lv_babyknow.setAdapter(articadapter);
		}
	}


	private void fillBabyInfo(Baby baby){
		tv_babyname.setText(baby.getNickName());
		tv_birthday.setText(baby.getBirthInfo());
		// Sex 1 selects boy_pic and any other value gril_pic; this stays unless the GUID check
		// below loads an image through ImageTool.
		iv_babypic.setImageResource(baby.getSex()==1?R.drawable.boy_pic:R.drawable.gril_pic);
		if(!baby.getImageGUID().equals("00000000-0000-0000-0000-000000000000")){
			ImageTool.setGifImage(imageDir, iv_babypic, baby.getImageGUID());
		}
	}


	private void filltips(){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for (KBArticle m:tipslist) {
			Map<String, Object> map=new HashMap<String, Object>();
			// replaceFirst removes the first "<p>" wherever it occurs, then a trailing "</p>" is
			// cut. "<p>Hi</p>" becomes "Hi", while "<p>a</p><p>b</p>" becomes "a</p><p>b". The
			// edit is written back into the KBArticle itself.
			m.setContent(m.getContent().replaceFirst("<p>", ""));
			if(m.getContent().endsWith("</p>")){
				m.setContent(m.getContent().substring(0, m.getContent().length()-4));
			}
			map.put("Content", Html.fromHtml(m.getContent()));
			list.add(map);
		}
		// Each row maps the "Content" key to tv_content in childcare_tipsitem.
		SimpleAdapter adpater=new SimpleAdapter(this, list, R.layout.childcare_tipsitem, new String[]{"Content"}, new int[]{R.id.tv_content});
		lv_tips.setAdapter(adpater);
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_tips);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any result that carries data is treated as a baby choice.
		if (data != null) {
			Baby baby = (Baby) data.getSerializableExtra("Baby");
			// A different BabyID or changed birth info counts as a new baby and reloads the tasks,
			// tips and articles. Otherwise only the picture and nickname are refreshed.
			if (curbaby == null || curbaby.getBabyID() != baby.getBabyID() || !baby.getBirthInfo().equals(curbaby.getBirthInfo())) {
				fillBabyInfo(baby);
				curbaby = baby;
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_GROWINGGETTASKJSON, 0);
				sendRequest(this, TYPE_GETBABYTIPSJSON, 0);
				sendRequest(this, TYPE_GETBABYARTICLEJSON, 0);
			}else if (curbaby != null) {
				if (!curbaby.getImageGUID().equals(baby.getImageGUID())) {
					if (baby.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
						iv_babypic.setImageResource(baby.getSex() == 1 ? R.drawable.boy_pic : R.drawable.gril_pic);
					} else {
						ImageTool.setGifImage(imageDir, iv_babypic, baby.getImageGUID());
					}
				} else {
					// Even with an unchanged GUID the image is loaded again through ImageTool.
					ImageTool.setGifImage(imageDir, iv_babypic, baby.getImageGUID());
				}
				if (!baby.getNickName().equals(curbaby.getNickName())) {
					tv_babyname.setText(baby.getNickName());
				}
			}
		}
	}

	public void onBackPressed() {
		if(isMain){
			Intent i=new Intent(this, MainInfoActivity.class);
			// CLEAR_TOP with isFirst=true returns to MainInfoActivity; the lists are then cleared
			// before finish.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isFirst", true);
			startActivity(i);
			tasklist = null;
			tipslist = null;
			babylist = null;
			Articlelist = null;
			finish();
			System.gc();
		}else{
			super.onBackPressed();
		}
	}

}
