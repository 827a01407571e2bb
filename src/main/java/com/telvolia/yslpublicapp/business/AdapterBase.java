package com.telvolia.yslpublicapp.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List-backed adapter. Subclasses build rows in getExView; onReachBottom is called when the last
 * row is requested.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	private ArrayList<T> mList = new ArrayList<T>();

	public ArrayList<T> getList() {
		return mList;
	}

	/**
	 * Replaces the list. The caller calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null || position < 0 || position >= mList.size())
			return null;
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	protected abstract void onReachBottom();
}
