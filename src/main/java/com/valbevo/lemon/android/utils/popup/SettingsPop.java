/*
 * Shows a drop-down list of choices built from a map, preceded by a fixed "全部" entry with an empty
 * key. Tapping a row records its position for highlighting, reports its key and value to the
 * listener, and dismisses the popup. Every dismissal, including a tap outside, reaches the
 * listener's onDismiss through this class's OnDismissListener.
 */
package com.valbevo.lemon.android.utils.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.valbevo.lemon.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsPop implements OnDismissListener{

	private View popview;
	
	private ListView settingsLv;
	
	private PopupWindow pop;
	
	private SettingAdapter adapter;
	
	private OnSettingsSelectListener mListener;
	
	public SettingsPop(Context context,Map<String, String> settingMap,OnSettingsSelectListener listener){
		this.mListener = listener;
		this.popview = LayoutInflater.from(context).inflate(R.layout.settings_pop, null);
		this.pop = new PopupWindow(this.popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.pop.setFocusable(true);
		// A background drawable together with focus and outside touch lets taps outside the popup
		// dismiss it, which in turn fires onDismiss.
		this.pop.setBackgroundDrawable(new BitmapDrawable());
		this.pop.setOutsideTouchable(true);
		this.pop.setOnDismissListener(this);
		this.settingsLv = (ListView)this.popview.findViewById(R.id.settingsLv);
		this.settingsLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {
				// Position 0 is the head entry, so choosing it reports key "" and value "全部".
				// Because pop.dismiss() follows, the listener receives onSettingSelect and then
				// onDismiss.
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				if(mListener != null){
					mListener.onSettingSelect(adapter.getSelectKey(position), 
							adapter.getSelectValue(position));
				}
				pop.dismiss();
			}
		});
		// The click listener reads this field only when a row is tapped, so assigning the adapter
		// after registering the listener is fine.
		adapter = new SettingAdapter(context, settingMap);
		this.settingsLv.setAdapter(adapter);
	}
	
	public void show(View anchor){
		this.pop.showAsDropDown(anchor);
	}

	class SettingAdapter extends BaseAdapter{

		/**
		 * Holds the head entry followed by the map's entries in its iteration order, so map
		 * entries sit one position later than their iteration index.
		 */
		private List<Map.Entry<String, String>> settingList = new ArrayList<Map.Entry<String, String>>();
		
		private Context context;
		
		/**
		 * Starts at 0, so the "全部" row is highlighted until something else is picked.
		 */
		private int selectPosition = 0;
		
		public SettingAdapter(Context context,Map<String, String> settingMap){
			this.context = context;
			// A fixed entry whose setValue changes nothing and returns null.
			Map.Entry<String, String> head = new Map.Entry<String, String>() {

				@Override
				public String getKey() {
					return "";
				}

				@Override
				public String getValue() {
					return "全部";
				}

				@Override
				public String setValue(String object) {
					return null;
				}
			};
			this.settingList.add(head);
			// settingMap must be non-null; an empty map leaves only the "全部" row.
			for(Map.Entry<String, String> entry : settingMap.entrySet()){
				this.settingList.add(entry);
			}
		}
		
		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}
		
		@Override
		public int getCount() {
			return settingList == null ? 0 : settingList.size();
		}

		@Override
		public Object getItem(int position) {
			return settingList == null ? null : settingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String getSelectKey(int position){
			return settingList.get(position).getKey();
		}
		
		public String getSelectValue(int position){
			return settingList.get(position).getValue();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled rows keep their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.settings_pop_item, parent, false);
				holder.settingsItemTv = (TextView) convertView
						.findViewById(R.id.settingsItemTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.settingsItemTv.setText(settingList.get(position).getValue());
			
			// Both branches set a color because a recycled row would otherwise keep the highlight
			// from its previous position.
			if(selectPosition == position){
				holder.settingsItemTv.setBackgroundColor(context.getResources().getColor(R.color.finance_bg));
			}else {
				holder.settingsItemTv.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			
			
			return convertView;
		}
		
		public class ViewHolder {

			public TextView settingsItemTv;
		}
		
	}
	
	public interface OnSettingsSelectListener{
		public void onSettingSelect(String key,String value);
		/**
		 * Called on every dismissal, whether or not an item was selected.
		 */
		public void onDismiss();
	}

	@Override
	public void onDismiss() {
		if(mListener != null){
			mListener.onDismiss();
		}
	}
	
}
