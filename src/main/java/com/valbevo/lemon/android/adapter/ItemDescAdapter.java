/*
 * Renders label/value rows from Item objects in one of two modes, fixed by the type passed to the
 * constructor. In type 1 the row shows the value, turns it into a tappable link that opens a web
 * view when the item has a URL, and shows an icon. The icon is a bundled drawable for the
 * account-balance row, or otherwise loaded from the item's icon URL. In type 2 the row sets only
 * the label colour and a right arrow on the value view, and leaves the value text as the layout
 * has it. setLeftTextColor overrides the type-1 label colour for rows bound after the call.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Item;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.List;

public class ItemDescAdapter extends BaseAdapter{
	
	private List<Item> itemDescs;
	private final Context context;
	private int type;
	/**
	 * -1 is the "use default light gray" sentinel. Because -1 is also opaque white as a colour
	 * int, white cannot be chosen as an override.
	 */
	private int leftTextColor = -1;
	
	public ItemDescAdapter(Context context, List<Item> itemDescs, int type) {
		this.itemDescs = itemDescs;
		this.context = context;
		this.type = type;
	}
	
	public void setList(List<Item> list) {
		this.itemDescs = list ;
	}

	@Override
	public int getCount() {
		return itemDescs == null ? 0 : itemDescs.size();
	}

	@Override
	public Item getItem(int position) {
		return itemDescs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setLeftTextColor(int leftTextColor) {
		this.leftTextColor = leftTextColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root element's layout_* attributes from the
			// XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item,null);
			
			viewHolder.nameItemTv = (TextView) convertView.findViewById(R.id.nameItemTvId);
			viewHolder.valueItemTv = (TextView) convertView.findViewById(R.id.valueItemTvId);
			viewHolder.valueIconIv = (ImageView) convertView.findViewById(R.id.valueIconIv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Item item = itemDescs.get(position);
		viewHolder.nameItemTv.setText(item.getDesc());
		// Any type other than 1 or 2 binds only the label text.
		if (type == 1) {
			viewHolder.nameItemTv.setTextColor(leftTextColor == -1 ? GlobalUtils.getColorById(R.color.font_light_gray) : leftTextColor);
			viewHolder.valueItemTv.setText(item.getValue());
			// This clears any compound drawable on the value view, so type 1 never shows the
			// arrow.
			viewHolder.valueItemTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (!StringUtils.isEmptyString(item.getUrl())) {
				viewHolder.valueItemTv.setTextAppearance(context, R.style.textview_blue_middle);
				// The row position is stored on the value view's tag. The click handler reads it
				// when clicked and passes that item's value and URL to IntentUtils.entryWebView.
				viewHolder.valueItemTv.setTag(position);
				viewHolder.valueItemTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int itemPosition = (Integer) v.getTag();
						IntentUtils.entryWebView(context, itemDescs.get(itemPosition).getValue(), itemDescs.get(itemPosition).getUrl());
					}
				});
				
			} else {
				viewHolder.valueItemTv.setTextAppearance(context, R.style.textview_dark_gray_middle);
				// The listener is removed so a recycled row that was a link no longer responds to
				// taps.
				viewHolder.valueItemTv.setOnClickListener(null);
			}
			// The icon is hidden only when the item has no icon URL and its value is not the
			// account-balance string. For example, a value equal to that string with an empty icon
			// still shows pic_yue_1.
			if (StringUtils.isEmptyString(item.getIcon()) && !StringUtils.isEqual(item.getValue(), context.getString(R.string.accountBalance))) {
				viewHolder.valueIconIv.setVisibility(View.GONE);
			} else {
				viewHolder.valueIconIv.setVisibility(View.VISIBLE);
				if (StringUtils.isEqual(item.getValue(), context.getString(R.string.accountBalance))) {
					viewHolder.valueIconIv.setImageResource(R.drawable.pic_yue_1);
				} else {
					ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.valueIconIv, GlobalUtils.getDisplayImageOptions());
				}
			}
		} else if (type == 2){
			viewHolder.nameItemTv.setTextColor(GlobalUtils.getColorById(R.color.font_dark_gray));
			// Type 2 never touches valueIconIv, so its visibility stays as the layout defines it.
			viewHolder.valueItemTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_arrow_img, 0);
		}
		return convertView;

	}

	public class ViewHolder {
		TextView nameItemTv;
		TextView valueItemTv;
		ImageView valueIconIv;
	}

}
