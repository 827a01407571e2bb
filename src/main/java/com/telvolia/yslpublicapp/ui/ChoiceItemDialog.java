/*
 * A dialog that shows a title, a cancel button and a list of strings, passing item clicks straight
 * to the listener given by the caller. The title view, list and adapter exist only after onCreate,
 * so setTitle and notifyDataChanged must not be called before the dialog is first shown. setData
 * only swaps the array and needs notifyDataChanged afterwards to redraw the rows.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class ChoiceItemDialog extends Dialog {
	private Context mContext;
	private String[] mList = null;
	private String title;
	private ImageButton btnCancel;
	private TextView txtTitle;
	private ListView listView;
	private AdapterView.OnItemClickListener onItemClickListener;
	ItemAddAdapter adapter;

	public ChoiceItemDialog(Context context, String title, String[] list, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.mContext = context;
		this.title = title;
		this.mList = list;
		this.onItemClickListener = onItemClickListener;
	}

	public void setData(String[] list) {
		mList = list;
	}

	@Override
	public void setTitle(CharSequence title) {
		// txtTitle is assigned in onCreate, so this override works only after that point. onCreate
		// itself calls it with the title given to the constructor.
		txtTitle.setText(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choiceitem_dialog);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		setTitle(title);
		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView = (ListView) findViewById(R.id.lst);
		adapter = new ItemAddAdapter();
		listView.setAdapter(adapter);
		// The listener receives positions in mList order, so it can index the same array it passed
		// in.
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 滑动到第一项
		listView.setSelection(0);
	}

	public class ItemAddAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null array counts as empty, so a dialog built without items shows no rows.
			return mList != null ? mList.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = (String) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.choiceitem_dialog_list_tem, null);
			}
			TextView value = (TextView) convertView.findViewById(R.id.value);
			value.setText(item);
			return convertView;
		}
	}
	
	public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
	}

}
