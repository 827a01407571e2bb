/*
 * Shows the comments on one knowledge-base article passed in the intent, and lets the user post a
 * comment, reply to one, or delete their own. Picking from a comment row's menu stores that
 * comment in kbcomment. The send button then turns it into a reply prefix, and the delete request
 * reads its ID. Requests go through sendRequest with a type code: getRequestContent builds the
 * call, and parseResponse applies the reply, reloading the list after a successful post.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.KbCommentAdapter;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.entity.KBComment;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class ChildCareTipsCommentActivity extends BaseActivity {
	private static final int TYPE_KBARTICLEADDCOMMENT = 1;
	private static final int TYPE_KBARTICLEGETCOMMENTLISTJSON = 2;
	private static final int TYPE_KBARTICLEDELCOMMENT = 3;
	/**
	 * Comes from the launching intent, and its ID is sent with the list and add requests. When it
	 * is missing, the activity finishes before any view is set up.
	 */
	private KBArticle atricle;
	private String imageDir;
	/**
	 * Target of a pending reply or delete. It is set when a menu option is picked and cleared once
	 * a reply is sent or a delete succeeds.
	 */
	private KBComment kbcomment;
	private ArrayList<KBComment> commentlist = new ArrayList<KBComment>();
	private KbCommentAdapter adapter;
	private ListView lv_comment;
	private DropDownDialog<DicDataItem> dialog;
	private EditText txt_Comment;
	/**
	 * Last text sent. Pressing send again with identical trimmed text does nothing, so the same
	 * comment is not posted twice in a row.
	 */
	private String oldcommen = "";
	/**
	 * Text actually posted, including any reply prefix. getRequestContent reads it, so it must be
	 * set before sendRequest.
	 */
	private String comment = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcaretips_comment);
		atricle = (KBArticle) this.getIntent().getSerializableExtra("KBArticle");
		if (atricle == null) {
			this.finish();
			return;
		}

		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);

		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_KBARTICLEGETCOMMENTLISTJSON, 0);
	}

	private void initView() {
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("评论");
		findViewById(R.id.funBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.bt_send).setOnClickListener(this);
		txt_Comment = (EditText) findViewById(R.id.txt_Comment);

		adapter = new KbCommentAdapter(this, commentlist, imageDir, new KbCommentAdapter.OnReplyClickListener() {
			@Override
			public void onClickSet(int position) {
				final KBComment tapped = commentlist.get(position);
				ArrayList<DicDataItem> diclist = new ArrayList<DicDataItem>();
				DicDataItem m = new DicDataItem();
				m.setName("回复");
				diclist.add(m);
				// Delete is offered only for the user's own comments, so menu index 1 always means
				// delete.
				if (tapped.getIsMyComment()) {
					DicDataItem m1 = new DicDataItem();
					m1.setName("删除");
					diclist.add(m1);
				}
				dialog = new DropDownDialog<DicDataItem>(ChildCareTipsCommentActivity.this, "请选择", "Name", diclist,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
								dialog.dismiss();
								// The tapped comment is stored only once an option is picked, so
								// dismissing the menu leaves an earlier pending reply untouched.
								kbcomment = tapped;
								if (index == 0) {
									lv_comment.clearFocus();
									txt_Comment.setHint("回复" + kbcomment.getCommentUser());
									txt_Comment.requestFocus();
									showinput(txt_Comment);
								} else {
									showProgress(null, getString(R.string.loading_data), null, null, true);
									sendRequest(ChildCareTipsCommentActivity.this, TYPE_KBARTICLEDELCOMMENT, 0);
								}
							}
						});
				dialog.show();
			}
		});
		lv_comment.setAdapter(adapter);
	}

	/**
	 * Toggles the soft keyboard from a Timer thread 300 ms later, so the toggle runs after the
	 * requestFocus call that precedes it.
	 */
	private void showinput(final EditText edt) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edt.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.bt_send:
			// Blank input is ignored after trimming. For a reply to user u1 with text hi, the
			// posted content is the reply word, u1, a colon, then hi.
			if (!TextUtils.isEmpty((txt_Comment.getText().toString().trim()))
					&& !txt_Comment.getText().toString().trim().equals(oldcommen)) {
				oldcommen = txt_Comment.getText().toString().trim();
				comment = txt_Comment.getText().toString().trim();
				if (kbcomment != null) {
					comment = "回复" + kbcomment.getCommentUser() + ":" + comment;
					kbcomment = null;
				}
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_KBARTICLEADDCOMMENT, 0);
			}
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null call from the base class wins; only otherwise are this screen's three request
		// types built.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);

		switch (type) {
		case TYPE_KBARTICLEGETCOMMENTLISTJSON:
			remoteProcessCall.Method = "KBArticleGetCommentListJson";
			Params.put("ArticleID", atricle.getID());
			break;
		case TYPE_KBARTICLEADDCOMMENT:
			remoteProcessCall.Method = "KBArticleAddComment";
			Params.put("ArticleID", atricle.getID());
			Params.put("Content", comment);
			Log.d("评论送出", comment);
			break;
		case TYPE_KBARTICLEDELCOMMENT:
			remoteProcessCall.Method = "KBArticleDelComment";
			// Uses the comment picked in the menu, which is set just before the delete request is
			// sent.
			Params.put("CommentID", kbcomment.getID());
			break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Only replies the base class leaves unhandled are processed here, and the method always
		// returns true.
		if (!super.parseResponse(type, response)) {
			SoapObject result = (SoapObject) response;
			switch (type) {
			case TYPE_KBARTICLEADDCOMMENT:
				int addresult = Integer.parseInt(result.getPropertyAsString(0));
				// A non-negative code means the post succeeded: the input is cleared and the list
				// is reloaded. The progress dialog stays up until the list reply removes it.
				if (addresult >= 0) {
					txt_Comment.setText("");
					sendRequest(this, TYPE_KBARTICLEGETCOMMENTLISTJSON, 0);
				} else {
					removeDialog(DIALOG_PROGRESS);
					return true;
				}
				break;
			case TYPE_KBARTICLEGETCOMMENTLISTJSON:
				removeDialog(DIALOG_PROGRESS);
				String strvalue = String.valueOf(result.getProperty(0));
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<KBComment>>() {
				}.getType();
				String decvalue = new AESProvider().decrypt(strvalue);
				Log.d("评论送回", decvalue);
				// An empty or null list returns early without touching the adapter, so the
				// comments already shown stay on screen.
				commentlist = gson.fromJson(decvalue, listType);
				if (commentlist == null || commentlist.size() <= 0) {
					return true;
				}
				adapter.setList(commentlist);
				adapter.notifyDataSetChanged();
				break;
			case TYPE_KBARTICLEDELCOMMENT:
				removeDialog(DIALOG_PROGRESS);
				int delresult = Integer.parseInt(result.getPropertyAsString(0));
				if (delresult >= 0) {
					// On success the comment is dropped from the local list and the adapter is
					// refreshed, with no reload from the server.
					commentlist.remove(kbcomment);
					kbcomment = null;
					adapter.setList(commentlist);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
		return true;
	}
}
