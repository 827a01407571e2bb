/*
 * BaseAdapter that shows a list of Attachment objects as rows from the downnotification layout,
 * each with a title, a percent label and a progress bar. The list given to the constructor is kept
 * as the same object, not copied, so getItems and the mutators act on the caller's list. Every
 * mutator calls notifyDataSetChanged so the bound view redraws.
 */
package com.telvolia.yslpublicapp.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Attachment;

import java.util.ArrayList;

public class AttachmentViewAdapter extends BaseAdapter 
{
	private Context context;
	/**
	 * The empty list created here is replaced at once by the constructor argument.
	 */
	ArrayList<Attachment> listAtts=new ArrayList<Attachment>();
	
	public AttachmentViewAdapter (Context context,ArrayList<Attachment> _listAtts)
	{
		this.context=context;
		listAtts=_listAtts;
	}
	
	public ArrayList<Attachment> getItems(){
		return listAtts;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
	 */
	public Attachment getItem(int pos){
		return listAtts.get(pos);
		
	}

	@Override
	public int getCount() 
	{
		return listAtts.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItem(Attachment att) {
		listAtts.add(att);
		notifyDataSetChanged();
	}
	  
	/**
	 * A negative id is ignored; an id at or past the size throws from remove.
	 */
	public void remove(final int id) 
	{
		if (id >= 0) {
			listAtts.remove(id);
			notifyDataSetChanged();
		}
	}
	
    /**
     * Replaces the element at id only when the current element is non-null, since instanceof is
     * false for null; an id past the end throws from get.
     */
    public void modify(final int id,final Attachment att,final int max,final int cur) 
    {
		if (id >= 0 && listAtts.get(id) instanceof Attachment)
		{
			listAtts.set(id, att);
			notifyDataSetChanged();
		}
	}
	
	public void ClearItems()
	{
		listAtts.clear();
		notifyDataSetChanged();
	}
		
	static class ViewHolder
	{
		public TextView notificationTitle;
	    public TextView notificationPercent;
	    public ProgressBar notificationProgress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows reuse
		// the holder.
		if (convertView == null) 
		{
			holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.downnotification, null);
		    holder.notificationTitle = (TextView)convertView.findViewById(R.id.notificationTitle);
		    holder.notificationPercent= (TextView)convertView.findViewById(R.id.notificationPercent);
		    holder.notificationProgress =(ProgressBar)convertView.findViewById(R.id.notificationProgress);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder)convertView.getTag();
		}
		holder.notificationTitle.setText(listAtts.get(position).getAttName());
		// Every row shows 0% with a maximum of 100; this method never sets the progress value.
		holder.notificationPercent.setText("0%");
		holder.notificationProgress.setMax(100); 	
		return convertView;
	}
}
