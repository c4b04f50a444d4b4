/*
 * Shows the notices of a TidingList as rows of title, creation time and content, with a count of 0
 * when the list or its notices are null. getItem always returns null, so callers must read notices
 * from the TidingList itself.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.TidingList;

public class TidingListAdapter extends BaseAdapter {
	
	private Context context;
	private TidingList tidingList;
	
	public TidingListAdapter (Context context, TidingList tidingList) {
		this.context = context;
		this.tidingList = tidingList;
	}
	
	@Override
	public int getCount() {
		return tidingList != null && tidingList.getNotices() != null ? tidingList.getNotices().size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	/**
	 * Replaces the source that getCount and getView read; the caller must notify the list for rows
	 * to redraw.
	 */
	public void setTidingList(TidingList tidingList) {
		this.tidingList = tidingList;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		ViewHolder holder;
		
		if(v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.tiding_list_item, parent, false);
			holder.tidingName = (TextView) v.findViewById(R.id.tidingName);
			holder.tidingTime = (TextView) v.findViewById(R.id.tidingTime);
			holder.tidingContent = (TextView) v.findViewById(R.id.tidingContent);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		holder.tidingName.setText(tidingList.getNotices().get(i).getTitle());
		holder.tidingTime.setText(tidingList.getNotices().get(i).getCreated_at());
		// Turns off single-line mode so long notice content wraps over several lines instead of
		// being cut to one.
		holder.tidingContent.setSingleLine(false);
		holder.tidingContent.setText(tidingList.getNotices().get(i).getContent());
		return v;
	}

	public class ViewHolder {
		public TextView tidingName;
		public TextView tidingTime;
		public TextView tidingContent;
	}
}
