/*
 * Runs a keyword-search chat screen. Typed text appears as a right-hand bubble, and for a stored,
 * non-anonymous user a remote call asks a knowledge-base service for matching articles. The reply
 * is decrypted and parsed from JSON into articles, which appear as a left-hand bubble holding a
 * nested list; tapping an item fetches that article by ID and opens it. Both calls pass through
 * the inherited sendRequest, getRequestContent and parseResponse, with keyWordsString and
 * ArticleID as their inputs. The conversation is saved under "DataArray" when the screen is left
 * and restored on the next create.
 */
package com.telvolia.yslpublicapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ListViewUtility;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.UserInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.chat.ChatMsgEntity;
import com.telvolia.yslpublicapp.ui.chat.ChatToKbAdapter;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 在线咨询
 */ 
@SuppressLint("DefaultLocale")
public class OnLineQA  extends  BaseActivity {

	private ChatMsgViewAdapter favKBadapter;
	private ListView lv_favKB;
	private EditText askET;
	/**
	 * Request codes passed to sendRequest and switched on in getRequestContent and parseResponse.
	 * The base class is asked first in both, so a code it already handles would never reach these
	 * branches.
	 */
	private static final int TYPE_GetOnlineArticleByKeywordJson = 2;
	private static final int TYPE_GetKBArticleByArticleIDJson = 3;
	/**
	 * The only message code mHandler acts on; the delayed reminder thread posts it.
	 */
	private static final int MSG_SUCCESS = 0;  
	/**
	 * Holds the last parsed search result, which parseResponse checks right after parsing to
	 * decide whether to start the reminder thread.
	 */
	private ArrayList<KBArticle> KBlist = new ArrayList<KBArticle>();

	/**
	 * Set when the send button is pressed and read when getRequestContent builds the keyword
	 * request, so it must be assigned before sendRequest.
	 */
	private String keyWordsString;
	private Thread mThread;
	private LinearLayout call_Layout;
	/**
	 * Set by a tap in a nested article list just before sendRequest, then read by
	 * getRequestContent for the article request.
	 */
	private int ArticleID;
	private String imageDir;
	private Member member;
	/**
	 * The one list shown by the adapter. initData may swap this reference for the restored list,
	 * so the adapter is built only after that.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there. This lets the
	 * reminder thread add a bubble, refresh, scroll to the last row and show the call button
	 * without touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				mDataArrays.add((ChatMsgEntity) msg.obj);
				favKBadapter.notifyDataSetChanged();
				lv_favKB.setSelection(lv_favKB.getCount() - 1);
				call_Layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Folder on external storage that ImageTool reads the user's head image from when the
		// adapter binds right-hand rows.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);
		// initView must run first, because initData uses call_Layout and lv_favKB, which initView
		// looks up.
		initView();
		initData();
	}

	private void initView() { 
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("在线咨询");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		lv_favKB = (ListView) findViewById(R.id.listview);
		findViewById(R.id.btn_send).setOnClickListener(this);
		askET = (EditText) findViewById(R.id.et_sendmessage);
		askET.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		call_Layout = (LinearLayout) findViewById(R.id.btn_callphone);
		call_Layout.setOnClickListener(this);
		// With a CRMID of 0 the member-info screen is started with the isFrst flag. This screen
		// still finishes building because nothing returns or finishes here.
		member = (Member) util.GetObjectValue("Member");
		if (member.getCRMID() == 0) {
			Toast.makeText(this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
			Intent thisIntent = new Intent(this,AssociatorInfoActivity.class);
			thisIntent.putExtra("isFrst", true);
			startActivity(thisIntent);	
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void initData() {
		// Restores the saved conversation. If none is stored or it is empty, the chat starts with
		// a single service greeting instead.
		List<ChatMsgEntity> DataArrays = (List<ChatMsgEntity>) util.GetObjectValue("DataArray");
		if (DataArrays == null || DataArrays.size() == 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setName("雅妈客服");
			entity.setMsgType(true);
			entity.setText("尊敬的会员，您好！请输入2-6个字的关键词，在线搜索答案，我们将竭力为您解答疑惑。"
					+ "例如：输入腹泻、肚子疼等问题关键词。");
			mDataArrays.add(entity);
		} else {
			if (DataArrays.size() >= 1) {
				mDataArrays = DataArrays;
				// Restored history shows the call button at once, while a fresh chat waits until a
				// reply arrives.
				call_Layout.setVisibility(View.VISIBLE);
			}
		}
		
		favKBadapter = new ChatMsgViewAdapter(this, mDataArrays);
		lv_favKB.setAdapter(favKBadapter);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			// onBackPressed saves the conversation and opens the main screen before this finish
			// runs.
			onBackPressed();
			finish();
			break;
		case R.id.btn_send:
			// Trimming makes input that is only whitespace count as empty, which leads to the
			// reminder toast below.
			keyWordsString = askET.getText().toString().trim();
			if (!keyWordsString.equals(null) && !keyWordsString.equals("")) {

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(getDate());
				entity.setName("我");
				entity.setMsgType(false);
				entity.setText(keyWordsString);
				mDataArrays.add(entity);
				favKBadapter.notifyDataSetChanged();
				askET.setText("");
				lv_favKB.setSelection(lv_favKB.getCount() - 1);
				// The user's bubble is always added, but the search runs only for a stored,
				// non-anonymous UserInfo. Otherwise no reply bubble follows.
				UserInfo userinfo=(UserInfo)util.GetObjectValue("UserInfo");
				if(userinfo!=null && userinfo.getIsAnonymous()==false){
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_GetOnlineArticleByKeywordJson, 0);
				}
								
			} else
				Toast.makeText(this, "请先输入您的问题！",Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_callphone: 
			
			// ACTION_DIAL opens the dialer with the hotline filled in and leaves placing the call
			// to the user.
			Intent intent1 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:400-000-0000"));
			startActivity(intent1);

			break;
		}

	}

	/**
	 * Builds an unpadded timestamp; Calendar.MONTH is zero-based, hence the +1. For month index 2,
	 * day 7, 09:05 it yields "...-3-7 9:5".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

		return sbBuffer.toString();
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance; a non-null result means it owns this request type.
		RemoteProcessCall superCall = super.getRequestContent(type);
		if (superCall != null)
			return superCall;
		RemoteProcessCall result = new RemoteProcessCall();
		result.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
		// Every request carries AuthKey. An unknown type falls through with no Method set.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_GetOnlineArticleByKeywordJson:
			result.Method = "GetOnlineArticleByKeywordJson";
			params.put("Keyword", keyWordsString);
			break;
		case TYPE_GetKBArticleByArticleIDJson:
			result.Method = "GetKBArticleByArticleIDJson";
			params.put("ArticleID", ArticleID);			
			break;
		default:
			break;
		}
		result.Params = params;
		return result;
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public boolean parseResponse(int requestType, Object response) {
		// Closes the progress dialog first, so it is dismissed even when the base class consumes
		// the response or the payload is empty.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestType, response))
			return true;
		SoapObject soapObject = (SoapObject) response;
		switch (requestType) {
		case TYPE_GetOnlineArticleByKeywordJson:
			// String.valueOf turns a missing property into the text "null", which the comparison
			// below catches to end with no bubble.
			String strvalue = String.valueOf(soapObject.getProperty(0));
			if (strvalue.equals(null)||strvalue.equals("null")) {
				break;
			}
			Gson gson = new Gson();						
			Type listType = new TypeToken<ArrayList<KBArticle>>(){}.getType();
			// The payload is encrypted JSON: it is decrypted here, then parsed into an ArrayList
			// of KBArticle.
			String decvalue = new AESProvider().decrypt(strvalue);
			Log.d("KBlist", decvalue);		
			
			ChatMsgEntity entity1 = new ChatMsgEntity();
			entity1.setDate(getDate());
			entity1.setName("雅妈客服");
			entity1.setMsgType(true);
			// A "null" body or an empty list produces the apology bubble and shows the call
			// button. One or more articles produce a prompt bubble carrying the list for the
			// nested view.
			if (!decvalue.equals(null)&&!decvalue.equals("null")) {
				KBlist = gson.fromJson(decvalue, listType);
				if (KBlist == null || KBlist.size() == 0) {
					entity1.setText("抱歉,没有找到相符的答案哦~您可以尝试修改关键词重新搜索,或者点击下方按钮拨打服务热线,我们的客服人员会竭力为您服务~");
					call_Layout.setVisibility(View.VISIBLE);
				} else {
					if (KBlist != null && KBlist.size() >= 1) {
						entity1.setText("您要找的是不是以下内容:");
						entity1.setListKB(KBlist);
					}
				}
			} else {
				entity1.setText("抱歉,没有找到相符的答案哦~您可以尝试修改关键词重新搜索,或者点击下方按钮拨打服务热线,我们的客服人员会竭力为您服务~");
				call_Layout.setVisibility(View.VISIBLE);
			}
			mDataArrays.add(entity1);
			favKBadapter.notifyDataSetChanged();
			lv_favKB.setSelection(lv_favKB.getCount() - 1);
			// The ten-second hotline reminder is scheduled only when at least one article was
			// found.
			if (KBlist != null && KBlist.size() >= 1) {
				mThread = new Thread(runnable);
				mThread.start();
			}
			break;
		case TYPE_GetKBArticleByArticleIDJson:
			String strvalue1 = String.valueOf(soapObject.getProperty(0));
			if (strvalue1.equals(null)||strvalue1.equals("null")) {
				break;
			}
			Gson gson1 = new Gson();			
			Type articleType = new TypeToken<KBArticle>(){}.getType();
			String decvalue1 = new AESProvider().decrypt(strvalue1);		
			// The parsed article travels as an intent extra to the detail screen, together with a
			// fixed title.
			KBArticle kb = gson1.fromJson(decvalue1,articleType);
			Intent intent = new Intent(this, ChildCareTipsDeatilActivity.class);
			intent.putExtra("KBArticle", kb);
			intent.putExtra("KBArticleTitle", "育儿知识");
			startActivity(intent);
			break;
		}

		// Every response reaching this point is reported as handled, including the early breaks on
		// empty payloads.
		return true;

	}

	// After a delay, suggests calling the service hotline
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Sleeps ten seconds on the worker thread, then hands the reminder to mHandler. If the
			// thread is interrupted, the reminder is skipped.
			try {
				Thread.sleep(10000);
				ChatMsgEntity entity2 = new ChatMsgEntity();
				entity2.setDate(getDate());
				entity2.setName("雅妈客服");
				entity2.setMsgType(true);
				entity2.setText("亲，如果您的问题还没解决，请点击下方按钮拨打服务热线，我们的客服人员会竭力为您服务~");
				mHandler.obtainMessage(MSG_SUCCESS, entity2).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the chat as two row kinds chosen by getMsgType: true gives the left-hand service
	 * layout with a nested article list, false gives the right-hand user layout.
	 */
	public class ChatMsgViewAdapter extends BaseAdapter {

		private String TAG = ChatMsgViewAdapter.class.getSimpleName();
		private Context ctx;
		private List<ChatMsgEntity> coll;
		private LayoutInflater mInflater;

		public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			return coll.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * View type values must lie in 0 to getViewTypeCount()-1, so the list only recycles a row
		 * into a position of the same layout.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;

		@Override
		public int getItemViewType(int position) {
			ChatMsgEntity entity = coll.get(position);

			if (entity.getMsgType()) {
				return IMVT_COM_MSG;
			} else {
				return IMVT_TO_MSG;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@SuppressWarnings("unused")
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMsgEntity entity = coll.get(position);
			boolean isComMsg = entity.getMsgType();

			KFViewHolder viewHolder = null;
			// A holder is built only when a new row is inflated; a recycled row brings its holder
			// in the tag.
			if (convertView == null) {
				if (isComMsg) {
					viewHolder = new KFViewHolder();
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);

					viewHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					viewHolder.tvUserName = (TextView) convertView
							.findViewById(R.id.tv_username);
					viewHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					viewHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					viewHolder.ivHeadIcon = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					viewHolder.KBlistview = (ListView) convertView
							.findViewById(R.id.lv_chatcontent);
					viewHolder.isComMsg = isComMsg;
					convertView.setTag(viewHolder);
				} else {
					viewHolder = new KFViewHolder();
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);

					viewHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					viewHolder.tvUserName = (TextView) convertView
							.findViewById(R.id.tv_username);
					viewHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					viewHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					viewHolder.ivHeadIcon = (ImageView) convertView
							.findViewById(R.id.iv_userhead_me);
					if(member.getImageGUID().equals("00000000-0000-0000-0000-000000000000") == false){
		                ImageTool.setGifImage(imageDir,viewHolder.ivHeadIcon, member.getImageGUID()); 
					}
					viewHolder.isComMsg = isComMsg;
					convertView.setTag(viewHolder);
				}
			} else {
				viewHolder = (KFViewHolder) convertView.getTag();
			}

			// Text fields are reset on every bind because recycled rows still show the previous
			// message's values.
			viewHolder.tvSendTime.setText(entity.getDate());
			viewHolder.tvContent.setText(entity.getText());
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.tvTime.setText("");
			viewHolder.tvUserName.setText(entity.getName());

			// Each service row gets a fresh ChatToKbAdapter over its own article list. Its height
			// is then set from its children, because it sits inside a row of the outer list.
			if (isComMsg) {
				ChatToKbAdapter adapter = new ChatToKbAdapter(ctx,
						entity.getListKB());
				viewHolder.KBlistview.setAdapter(adapter);
				ListViewUtility lvu = new ListViewUtility();
				lvu.setListViewHeightBasedOnChildren(viewHolder.KBlistview);
				viewHolder.KBlistview
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Stores the tapped article's ID for getRequestContent and
								// requests its details; the response opens the detail screen in
								// parseResponse.
								ArticleID = (entity.getListKB().get(position))
										.getID();

								showProgress(null,
										getString(R.string.loading_data), null,
										null, true);
								sendRequest(OnLineQA.this,
										TYPE_GetKBArticleByArticleIDJson, 0);

							}
						});
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class KFViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView ivHeadIcon;
		public ListView KBlistview;
		public boolean isComMsg = true;
		public LinearLayout callphone_ll;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBackPressed() {
		// Saving here lets initData restore the same conversation the next time the screen opens.
		util.setObjectValue("DataArray", mDataArrays);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFirst", true);
		openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
		finish();
		System.gc();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStop() {
		// The list is also saved on stop and on destroy, so the history is kept however the screen
		// is left.
		util.setObjectValue("DataArray", mDataArrays);
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDestroy() {
		util.setObjectValue("DataArray", mDataArrays);
		super.onDestroy();
	}
}
