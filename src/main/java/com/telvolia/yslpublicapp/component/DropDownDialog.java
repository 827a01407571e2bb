/*
 * A list-picking dialog over any list of T, where each row shows one property of its item and row
 * clicks go straight to the listener given to the constructor. The property is read by reflection
 * through the getter named by TextData. Views are built in onCreate, so setTitle and
 * notifyDataChanged work only once the dialog has been created. onStart scrolls back to the first
 * row each time the dialog is shown.
 */
package com.telvolia.yslpublicapp.component;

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

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DropDownDialog<T> extends Dialog {

	private Context mContext;
	private ArrayList<T> mList = null;

	private TextView txtTitle;
	private ImageButton btnCancel;
	private ListView listView;
	ItemAddAdapter adapter;
	private String title;
	private String TextData;

	private AdapterView.OnItemClickListener onItemClickListener;

	public DropDownDialog(Context context, String title, String dTextData,
			ArrayList<T> list, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		mContext = context;
		this.title = title;
		mList = list;
		TextData = dTextData;
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Replaces the list without refreshing it; call notifyDataChanged afterwards so the shown rows
	 * change.
	 */
	public void setData(ArrayList<T> list) {
		mList = list;

	}

	public void setTextData(String value) {
		this.TextData = value;
	}

	@Override
	public void setTitle(CharSequence title) {
		// txtTitle exists only after onCreate, so calling this earlier throws
		// NullPointerException.
		this.txtTitle.setText(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choiceitem_dialog);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		this.setTitle(title);
		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DropDownDialog.this.dismiss();
			}
		});
		listView = (ListView) findViewById(R.id.lst);
		adapter = new ItemAddAdapter();
		listView.setAdapter(adapter);
		// Positions passed to this listener match indexes into the list, because getItemId returns
		// the position.
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		listView.setSelection(0);
	}

	public class ItemAddAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = "";
			// The displayed text comes from the item's "get" + TextData getter
			@SuppressWarnings("rawtypes")
			Class objClazz = mList.get(position).getClass();
			try {
				// With TextData "Name", getName() is called; a missing getter or a failed call is
				// printed, and the row shows an empty string.
				Method fieldGetMet = objClazz.getMethod("get" + TextData);
				Object fieldVal = fieldGetMet.invoke(mList.get(position));
				if (fieldVal != null)
					item = String.valueOf(fieldVal);
			} catch (Exception e) {
				e.printStackTrace();
			}

			View view = null;
			// Recycled rows are reused, and only their text is reset.
			if (convertView == null) {
				view = View.inflate(mContext,
						R.layout.choiceitem_dialog_list_tem, null);
			} else {
				view = convertView;
			}

			TextView value = (TextView) view.findViewById(R.id.value);

			value.setText(item);
			return view;
		}
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}
}
