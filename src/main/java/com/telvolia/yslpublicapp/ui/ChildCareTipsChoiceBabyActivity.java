/*
 * Lists the signed-in member's babies from a remote service, lets the user make one the primary
 * baby, and offers edit or delete for the current primary through a popup. Every remote action
 * goes through sendRequest with a type code. getRequestContent builds the call for that code, and
 * parseResponse applies the reply and refreshes babylist and the adapter. The shared field baby
 * carries the selection: it must be set before the set-primary and delete requests read its ID,
 * and on leaving it is handed back to the caller as the result.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.AdapterBase;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Baby;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.PopupWindowUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ChildCareTipsChoiceBabyActivity extends BaseActivity {

	/**
	 * Request type codes shared by sendRequest, getRequestContent and parseResponse; each one
	 * selects one remote method.
	 */
	private static final int TYPE_GETMEMBERBABYLISTJSON = 1;
	private static final int TYPE_MEMBERSETPRIMARYBABY = 2;
	private static final int TYPE_MEMBERDELETEBABYINFO = 3;

	private ListView lv_baby;
	BabyAdapter adapter;
	private ViewFlipper choiceViewFlipper;
	/**
	 * Each list response replaces this with a new instance, and the adapter only sees it through
	 * setList, so the reference passed at construction goes stale after the first load.
	 */
	private ArrayList<Baby> babylist = new ArrayList<Baby>();
	/**
	 * Holds the current selection: the primary baby after a list load, or the tapped baby after a
	 * row click. It is what the edit screen, the delete request and the activity result use.
	 */
	private Baby baby = null;
	private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcaretips_babychoice);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Because the reload runs in onResume rather than onCreate, the list also refreshes after
		// returning from the add or edit screen.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETMEMBERBABYLISTJSON, 0);
	}

	private void initView() {
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("账号选择");
		lv_baby = (ListView) findViewById(R.id.lv_baby);
		findViewById(R.id.ll_addbaby).setOnClickListener(this);
		Button funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setBackgroundResource(R.drawable.edit);
		funBtn.setOnClickListener(this);
		choiceViewFlipper = (ViewFlipper) findViewById(R.id.choiceViewFlipper);
		// Baby photos are looked up under this external storage directory, which is passed to the
		// adapter.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.HDImagePath);
		// Child 1 stays shown until a list reply or a network error switches the flipper to child
		// 0.
		choiceViewFlipper.setDisplayedChild(1);
		lv_baby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				baby = babylist.get(index);
				// 点击非默认孩子时将其设为默认孩子
				if (!baby.getIsPrimary()) {
					showProgress(null, getString(R.string.loading_data), null, null, true);
					// getRequestContent reads baby's ID for this request, so baby must already be
					// assigned. The list flags change only when the reply returns 0.
					sendRequest(ChildCareTipsChoiceBabyActivity.this, TYPE_MEMBERSETPRIMARYBABY, 0);
				}
			}
		});
		adapter = new BabyAdapter(this, babylist, imageDir);
		lv_baby.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_addbaby:
			openActivity(ChildCareTipsAddChildActivity.class);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		// Edit and delete act on the primary baby only, so this search overrides any earlier row
		// selection. If no entry is primary, baby stays null and the popup is not shown.
		case R.id.funBtn:
			baby = null;
			for (Baby m : babylist) {
				if (m.getIsPrimary()) {
					baby = m;
					break;
				}
			}
			if (baby == null) {
				showToast("请选择一个宝宝");
				return;
			}
			ShowFunTypePop(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The launching intent is reused as the result carrier. When baby is null, no result is
		// set before finishing.
		Intent i = getIntent();
		if (baby != null) {
			i.putExtra("Baby", baby);
			setResult(RESULT_OK, i);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through onBackPressed so the result is set the same way;
		// other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void ShowFunTypePop(View v) {
		ArrayList<DicDataItem> funtype = new ArrayList<DicDataItem>();
		DicDataItem dm = new DicDataItem();
		dm.setName("修改宝宝信息");
		funtype.add(dm);
		dm = new DicDataItem();
		dm.setName("删除宝宝信息");
		funtype.add(dm);
		// Position 0 opens the edit screen with the selected baby, and position 1 asks for
		// confirmation before deleting. With a single baby left, the delete is refused locally
		// before any request.
		new PopupWindowUtil().showActionWindow(v, this, funtype, PopupWindowUtil.LocationType.Center,
				new PopupWindowUtil.PopClickListener() {
			@Override
			public void onClick(int position) {
				if (position == 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("Baby", baby);
					openActivity(ChildCareTipsAddChildActivity.class, bundle);
				} else {
					if (babylist.size() == 1) {
						showToast("不能删除最后一个宝宝信息");
					} else {
						new AlertDialog.Builder(ChildCareTipsChoiceBabyActivity.this)
								.setIcon(R.drawable.question).setMessage("是否确认删除宝宝:" + baby.getNickName() + "的信息？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showProgress(null, getString(R.string.loading_data), null, null, true);
										sendRequest(ChildCareTipsChoiceBabyActivity.this, TYPE_MEMBERDELETEBABYINFO, 0);
									}
								}).setNeutralButton("取消", null).show();
					}
				}
			}
		});
	}

	@Override
	public void onHttpError(String error) {
		super.onHttpError(error);
		// Network callbacks may arrive off the UI thread, so the view switch is posted with
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				choiceViewFlipper.setDisplayedChild(0);
			}
		});
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null call from the base class takes precedence, and only otherwise are this
		// screen's request types built.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_GETMEMBERBABYLISTJSON:
			remoteProcessCall.Method = "GetMemberBabyListJson";
			break;
		case TYPE_MEMBERSETPRIMARYBABY:
			remoteProcessCall.Method = "MemberSetPrimaryBaby";
			// A null baby here would throw. The row click and the function button both set it just
			// before sending.
			Params.put("BabyID", baby.getBabyID());
			break;
		case TYPE_MEMBERDELETEBABYINFO:
			remoteProcessCall.Method = "MemberDeleteBabyInfo";
			Params.put("BabyID", baby.getBabyID());
			break;
		}

		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Every reply clears the progress dialog first. The delete success path then opens a new
		// one for the reload.
		removeDialog(DIALOG_PROGRESS);
		// List replies are parsed here even when the base class reports them handled. Other types
		// are parsed only when it returns false.
		if (!super.parseResponse(type, response) || type == TYPE_GETMEMBERBABYLISTJSON) {
			SoapObject result = (SoapObject) response;
			switch (type) {
			case TYPE_GETMEMBERBABYLISTJSON:
				choiceViewFlipper.setDisplayedChild(0);
				String strvalue = String.valueOf(result.getProperty(0));
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Baby>>() {
				}.getType();

				// A literal "null" reply is reported as a failure and leaves the current list on
				// screen.
				if ("null".equalsIgnoreCase(strvalue)) {
					showLongToast("信息获取失败");
					break;
				}
				// The payload is AES-decrypted and then parsed as a JSON array of Baby. An empty
				// result leaves baby and the adapter unchanged.
				babylist = gson.fromJson(new AESProvider().decrypt(strvalue), listType);
				if (babylist == null || babylist.size() <= 0) {
					break;
				}
				for (Baby b : babylist) {
					if (b.getIsPrimary()) {
						baby = b;
						break;
					}
				}
				adapter.setList(babylist);
				adapter.notifyDataSetChanged();
				break;
			case TYPE_MEMBERSETPRIMARYBABY:
				// Reply codes are 0 for success, -1 for not found and -2 for another member's
				// baby; any other value is ignored.
				int setresult = Integer.parseInt(result.getPropertyAsString(0));
				switch (setresult) {
				case -2:
					showToast("不可更新其他会员的宝宝资料");
					break;
				case -1:
					showToast("宝宝信息不存在");
					break;
				case 0:
					for (Baby b : babylist) {
						// Sets the flag on the chosen baby and clears it on all others by
						// comparing IDs with ==. For example, IDs 5, 7 and 9 with baby ID 7 give
						// false, true, false.
						b.setIsPrimary(b.getBabyID() == baby.getBabyID());
					}
					adapter.setList(babylist);
					adapter.notifyDataSetChanged();
					break;
				}
				break;
			case TYPE_MEMBERDELETEBABYINFO:
				// Besides -1 and -2, -10 means the last baby cannot be removed. On 0 the list is
				// reloaded from the server rather than edited locally.
				int delresult = Integer.parseInt(result.getPropertyAsString(0));
				switch (delresult) {
				case -10:
					showToast("不能删除最后一个宝宝资料");
					break;
				case -2:
					showToast("不可删除其他会员的宝宝资料");
					break;
				case -1:
					showToast("宝宝信息不存在");
					break;
				case 0:
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_GETMEMBERBABYLISTJSON, 0);
					break;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Keeps a row's child views on its tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView iv_babypic;
		public ImageView iv_setDefault;
		public TextView tv_babyname;
		public TextView tv_birthday;
	}

	public class BabyAdapter extends AdapterBase<Baby> {
		private Context context;
		private String dir;

		@SuppressWarnings("unchecked")
		public BabyAdapter(Context context, ArrayList<Baby> _list, String _dir) {
			this.context = context;
			this.dir = _dir;
			this.setList(_list);
		}

		@Override
		protected View getExView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.childcaretips_choicebaby_item, null);
				holder.iv_babypic = (ImageView) convertView.findViewById(R.id.iv_babypic);
				holder.iv_setDefault = (ImageView) convertView.findViewById(R.id.iv_setDefault);
				holder.tv_babyname = (TextView) convertView.findViewById(R.id.tv_babyname);
				holder.tv_birthday = (TextView) convertView.findViewById(R.id.tv_birthday);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_setDefault.setImageResource(getList().get(position).getIsPrimary() ? R.drawable.xuanzhong
					: R.drawable.weixuan);
			holder.iv_babypic.setImageResource(getList().get(position).getSex() == 1 ? R.drawable.boy_pic
					: R.drawable.gril_pic);
			holder.tv_babyname.setText(getList().get(position).getBabyName());
			holder.tv_birthday.setText(getList().get(position).getBirthInfo());
			if (!getList().get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
				ImageTool.setGifImage(dir, holder.iv_babypic, getList().get(position).getImageGUID());
			}
			return convertView;
		}

		@Override
		protected void onReachBottom() {
		}

	}
}
