/*
 * Flattens a map of month keys to order lists into one scrolling list. initData precomputes the
 * non-empty months, their sizes and the total count, and must rerun whenever the map changes,
 * which setList does. getView maps each flat position back to a month and an index, shows a month
 * header on the first order of each month, and tags the row with that month and index. The adapter
 * itself is the click listener, and it uses the tag to open that order's detail.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 交易记录listView的adapter
 */
public class TranscationRecordAdapter extends BaseAdapter implements View.OnClickListener {

	private String currMonth = "";
	private Context mContext;
	private Map<String, List<Order>> transcationRecords;
	private List<String> keys;
	private List<Integer> keySizes;
	/**
	 * Total orders across the months kept in keys; getCount returns it directly.
	 */
	private int count;
	
	public TranscationRecordAdapter(Context mContext, Map<String, List<Order>> transcationRecords) {
		this.mContext = mContext;
		this.transcationRecords = transcationRecords;
		initData();
	}
	
	/**
	 * Keeps only months with non-empty lists. keys and keySizes stay parallel and count is their
	 * total. The map's iteration order decides the month order.
	 */
	private void initData() {
		// Requires a non-null map, since keySet is called on it without a check; both callers run
		// this after assigning the field.
		Iterator<String> it = transcationRecords.keySet().iterator();
		keySizes = null;
		keys = null;
		keySizes = new ArrayList<Integer>();
		keys = new ArrayList<String>();
		count = 0;
		while(it.hasNext()) {
			String key = it.next();
			List<Order> ords = transcationRecords.get(key);
			if(ords != null && ords.size() > 0) {
				count += ords.size();
				keySizes.add(ords.size());
				keys.add(key);
			}
		}
	}
	
	public void setList(Map<String, List<Order>> transcationRecords) {
		this.transcationRecords = transcationRecords;
		initData();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		return transcationRecords == null ? null : transcationRecords.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		ViewHolder holder;
		
		if(v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.transcation_record_item, parent, false);
			holder.assetName = (TextView) v.findViewById(R.id.adliAssetName);
			holder.assets = (TextView) v.findViewById(R.id.adliAsset);
			holder.assetDate = (TextView) v.findViewById(R.id.adliAssetDate);
			holder.assetEarn = (TextView) v.findViewById(R.id.adliAssetEarn);
			holder.triMonth = (TextView) v.findViewById(R.id.triMonth);
			holder.transactionItem = v.findViewById(R.id.transactionItem);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		int index = i;
		
		// Map the flat position to a month key and the index within that month's list
		String key = "";
		// Example: with sizes [3, 2], position 4 first becomes 4 - 3 = 1, then 1 - 2 < 0 selects
		// the second month, leaving index 1.
		for(int j=0; j<keySizes.size(); j++) {
			if(index - keySizes.get(j) < 0) {
				key = keys.get(j);
				break;
			} else {
				index = index - keySizes.get(j);
			}
		}
		
		holder.assetName.setText(transcationRecords.get(key).get(index).getName());
		holder.assets.setText(transcationRecords.get(key).get(index).getMoney() + "");
		holder.assetDate.setText(transcationRecords.get(key).get(index).getBuy_date());
		holder.assetEarn.setText(transcationRecords.get(key).get(index).getStatus_desc());
		// Index 0 is the first order of its month, so only that row shows the month header.
		if(index == 0) {
			holder.triMonth.setVisibility(View.VISIBLE);
			holder.triMonth.setText(key);
		} else {
			holder.triMonth.setVisibility(View.GONE);
		}
		
		// The tag is rewritten on every bind, so a reused row always points to the order it
		// currently shows.
		Bundle b = new Bundle();
		b.putString("key", key);
		b.putInt("index", index);
		holder.transactionItem.setTag(b);
		// One listener serves all rows; the tag carries which order was tapped.
		holder.transactionItem.setOnClickListener(this);
		
		return v;
	}

	public class ViewHolder {
		public TextView assetName;
		public TextView assets;
		public TextView assetDate;
		public TextView assetEarn;
		public TextView triMonth;
		public View transactionItem;
	}

	@Override
	public void onClick(View v) {
		Bundle b = (Bundle)v.getTag();
		String key = b.getString("key");
		int index = b.getInt("index");
		// Looks the order up in the current map at click time, using the stored month key and
		// index.
		IntentUtils.entryTranscationDetail(mContext, transcationRecords.get(key).get(index));
	}
}
