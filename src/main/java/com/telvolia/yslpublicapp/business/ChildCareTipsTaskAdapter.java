/*
 * AdapterBase subclass that shows KBArticle tasks in two row kinds. An item with a non-zero ID
 * gets a task row from childcaretips_taskitem, with a finished or unfinished icon chosen by
 * getIsCommented and the title as content. An item with ID 0 gets a childcare_completetaskitem row
 * showing its FitBabyMonthName. Task rows cache a ViewHolder in their tag; the ID 0 row sets no
 * tag, so the task branch inflates again when it receives one of those views.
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

import java.util.ArrayList;

/** 孕育技巧任务数据适配器
 */

public class ChildCareTipsTaskAdapter extends AdapterBase<KBArticle> {
		private Context context;
		
		static class ViewHolder
		{
			ImageView iv_image;
			TextView tv_title;
			TextView tv_content;
			
		}

		public ChildCareTipsTaskAdapter(Context context,ArrayList<KBArticle> tasklist) {
			super();	
			this.context=context;
			setList(tasklist);
		}

		@Override
		protected View getExView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.childcaretips_taskitem, null);
				holder.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);

			    convertView.setTag(holder);
			} else {
			    // getTag can return null here when the recycled view came from the ID 0 branch.
			    holder = (ViewHolder)convertView.getTag();
				
			}
			// ID 0 marks the summary row. For example, a list with IDs 5 and 0 draws one task row,
			// then one summary row.
			if (getList().get(position).getID()!=0) {
				// a recycled "completed" row carries no holder
				if(holder==null){
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.childcaretips_taskitem, null);
					holder.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
					holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
					
				    convertView.setTag(holder);
				}
				// Icon and title label both follow getIsCommented; the task title itself goes into
				// tv_content.
				holder.iv_image.setImageResource(getList().get(position).getIsCommented()?R.drawable.finishtask:R.drawable.unfinishtask);
				holder.tv_title.setText(getList().get(position).getIsCommented()?"":"");
				holder.tv_content.setText(getList().get(position).getTitle());
			}else {
				// This branch ignores convertView and inflates a new row on every bind, without
				// setting a tag.
				convertView=inflater.inflate(R.layout.childcare_completetaskitem, null);
				TextView tv_task=(TextView) convertView.findViewById(R.id.tv_content);
				tv_task.setText("" + getList().get(position).getFitBabyMonthName());
			}

			return convertView;
		}
		

		@Override
		protected void onReachBottom() {
			
		}
	}
