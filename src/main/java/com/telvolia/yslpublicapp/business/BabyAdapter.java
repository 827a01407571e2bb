/*
 * AdapterBase subclass that shows babies as rows from childcaretips_choicebaby_item. Each row has
 * a primary marker, name, birthday and a picture. getExView reads each Baby from getList, fills a
 * cached ViewHolder, and loads the picture through ImageTool.setGifImage from the directory passed
 * to the constructor. onReachBottom is empty, so no paging happens here.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Baby;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.util.ArrayList;

public class BabyAdapter extends AdapterBase<Baby> {

	private Context context;
	private String dir;

	static class ViewHolder
	{
		public ImageView iv_babypic;
		public ImageView iv_setDefault;
		public TextView tv_babyname;
		public TextView tv_birthday;
	}
	/**
	 * Inflates a row only when there is no recycled view. Otherwise it reuses the ViewHolder
	 * stored in the view's tag.
	 */
	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.childcaretips_choicebaby_item, null);
		    holder.iv_babypic=(ImageView)convertView.findViewById(R.id.iv_babypic);
		    holder.iv_setDefault=(ImageView) convertView.findViewById(R.id.iv_setDefault);
		    holder.tv_babyname=(TextView) convertView.findViewById(R.id.tv_babyname);
		    holder.tv_birthday=(TextView) convertView.findViewById(R.id.tv_birthday);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder)convertView.getTag();
		}
		// The primary baby gets the xuanzhong drawable and every other baby gets weixuan, so
		// exactly one style is set on each bind.
		if (getList().get(position).getIsPrimary())
			holder.iv_setDefault.setImageResource(R.drawable.xuanzhong);
		else
			holder.iv_setDefault.setImageResource(R.drawable.weixuan);
		holder.tv_babyname.setText(getList().get(position).getBabyName());
		holder.tv_birthday.setText(getList().get(position).getBirthday());
		// setGifImage is called only for a non-empty GUID; a null GUID throws from equals.
		if(!getList().get(position).getImageGUID().equals(""))
		   ImageTool.setGifImage(dir,holder.iv_babypic, getList().get(position).getImageGUID());
		return convertView;
	}

	@Override
	protected void onReachBottom() {
	}

	/**
	 * setList runs after context and dir are stored, so every field is set before the list is
	 * handed to AdapterBase.
	 */
	public BabyAdapter(Context context, ArrayList<Baby> _list,String _dir) {
		super();
		this.context=context;
		this.dir=_dir;
		setList(_list);
	}

}
