/*
 * Feedback screen: the user types a comment and the function button sends it as a FeedBackComment
 * call. oldcomment remembers the last text sent, so tapping again with unchanged text sends
 * nothing. It is reset to empty whenever sending fails, either through the base response check or
 * an HTTP error, so the same text can be retried. On success the progress dialog is removed, the
 * screen finishes and a thank-you toast is shown.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

public class FeedCommentActivity extends BaseActivity {
	private static final int TYPE_FEEDCOMMENT = 1;
	private EditText ev_comment;// 留言
	/**
	 * Text of the last submission. It starts empty, so the first non-empty comment always passes
	 * the duplicate check.
	 */
	private String oldcomment = "";
	private boolean isReply = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedcomment);
		isReply = getIntent().getBooleanExtra("isReply", false);
		initView();
	}

	private void initView() {
		findViewById(R.id.funBtn).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.ll_comment).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("意见反馈");
		ev_comment = (EditText) findViewById(R.id.et_comment);
		ev_comment.requestFocus();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping anywhere in the comment area focuses the field and forces the soft keyboard
		// open.
		case R.id.ll_comment:
			ev_comment.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(ev_comment, InputMethodManager.SHOW_FORCED); 
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
			// Empty text, or text identical to the last send, is ignored without a message.
			if (TextUtils.isEmpty(ev_comment.getText())) return;
			if (oldcomment.equals(ev_comment.getText().toString())) 
				return;
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_FEEDCOMMENT, 0);
			// Recorded right after the request is issued and before any reply, so a second tap
			// while waiting is blocked as well.
			oldcomment = ev_comment.getText().toString();
			hideKeyboard();
			InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			immm.hideSoftInputFromWindow(ev_comment.getWindowToken(), 0);
			break;
		}		
	}
	
	/**
	 * 请求参数
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_FEEDCOMMENT:
			remoteProcessCall.Method = "FeedBackComment";
			// The comment is trimmed before sending; the checks in onClick compare the untrimmed
			// text.
			params.put("Comment", ev_comment.getText().toString().trim());
			break;
		}
		remoteProcessCall.Params = params;
		return remoteProcessCall;
	}
	
	/**
	 *　解析数据
	 */
	@Override
	public boolean parseResponse(int type, Object response) {
		// A true result from the base class is treated as a failure: oldcomment is cleared and
		// nothing else happens.
		if (!super.parseResponse(type, response)) {
			switch (type) {
			case TYPE_FEEDCOMMENT:
				removeDialog(DIALOG_PROGRESS);
				finish();
				showToast("感谢您的反馈，我们将会做的更好！");
				break;
			}	
		} else
			oldcomment = "";// 发送失败，可再次发送
		return true;
	}

	@Override
	public void onHttpError(String error) {
		oldcomment = "";// 发送失败，可再次发送
		super.onHttpError(error);
	}
	
}
