/*
 * AdapterBase subclass that shows KBArticle items as rows from childcare_articleitem, with an
 * image, title and abstract. getExView fills a cached ViewHolder from getList. The image is reset
 * to company_logo on every bind and then loaded from dir through ImageTool.setGifImage when the
 * article has an image GUID.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.KBArticle;
import com.telvolia.yslpublicapp.util.ImageTool;

import java.util.ArrayList;

/** 孕育技巧和宝宝资料列表数据适配器
 */

public class ChildCareBabyArticleAdapter extends AdapterBase<KBArticle> {
	private Context context;
	/**
	 * Directory passed to ImageTool.setGifImage for each article image.
	 */
	private String dir;
	
	static class ViewHolder
	{
		ImageView iv_image;
		TextView tv_title;
		TextView tv_Abstract;
		
	}

	/**
	 * setList runs before dir is assigned, and both are set before any row can be drawn.
	 */
	public ChildCareBabyArticleAdapter(Context context,ArrayList<KBArticle> article_list,String _dir) {
		super();	
		this.context=context;
		setList(article_list);
		this.dir=_dir;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.childcare_articleitem, null);
			holder.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_Abstract=(TextView) convertView.findViewById(R.id.tv_Abstract);

		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder)convertView.getTag();
		}
		// Setting the logo first means a recycled row never keeps the previous article's picture
		// when this article has no image GUID.
		holder.iv_image.setImageResource(R.drawable.company_logo);
		// A null GUID would throw from equals, so getImageGUID must return a string.
		if(!getList().get(position).getImageGUID().equals(""))
			ImageTool.setGifImage(dir,holder.iv_image, getList().get(position).getImageGUID());
		holder.tv_title.setText(getList().get(position).getTitle());
		holder.tv_Abstract.setText(getList().get(position).getAbstract());
		return convertView;
	}

	@Override
	protected void onReachBottom() {
		
	}
}
