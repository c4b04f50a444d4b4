/*
 * Binds each Product to a list row. The name is shown plain when the product is complete or has no
 * selling point; otherwise the selling point is appended as a second styled span. The first three
 * entries of the product's item list fill the yield, deadline and minimum-amount columns. Complete
 * products are drawn in light gray with a completion icon, and others are drawn in black and red.
 * A label image appears only for products that are not complete and whose buy_type is "1".
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Item;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.List;

/**
 * 产品列表Adapter
 */
public class ProductsAdapter extends BaseAdapter {
	
	private List<Product> products;
	private final Context context;

	public ProductsAdapter(Context context, List<Product> products) {
		this.products = products;
		this.context = context;
	}
	
	/**
	 * 重新设置数据
	 */
	public void setList(List<Product> products) {
		// Only swaps the reference; the caller must notify the list for rows to redraw.
		this.products = products;
	}
	
	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Product getItem(int position) {
		// There is no null check here, unlike getCount; callers rely on positions below getCount.
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
			holder.productLabelIvId = (ImageView) convertView.findViewById(R.id.productLabelIvId);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTvId);
			holder.yieldTv = (TextView) convertView.findViewById(R.id.yieldTvId);
			holder.descriYieldTvId = (TextView) convertView.findViewById(R.id.descriYieldTvId);
			holder.deadlineTv = (TextView) convertView.findViewById(R.id.deadlineTvId);
			holder.descriDeadlineTvId = (TextView) convertView.findViewById(R.id.descriDeadlineTvId);
			holder.minBuyAamountTv = (TextView) convertView.findViewById(R.id.minBuyAamountTvId);
			holder.descriMinBuyAamountTv = (TextView) convertView.findViewById(R.id.descriMinBuyAamountTvId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		// A complete product never shows its selling point, even if one is set.
		if(product.isIs_complete() || StringUtils.isEmptyString(product.getSelling_point())) {
			holder.nameTv.setText(product.getName());
		}  else {
			holder.nameTv.setText(GlobalUtils.registerSpannableString(product.getName(), "  " + product.getSelling_point(), R.color.font_black, R.color.font_red, 1f, 1f));
		}
		// Visibility is set on both branches so a recycled row does not keep the previous
		// product's label.
		if(!product.isIs_complete() && StringUtils.isEqual(product.getBuy_type(), "1")) {
			holder.productLabelIvId.setVisibility(View.VISIBLE);
		} else {
			holder.productLabelIvId.setVisibility(View.GONE);
		}
		List<Item> items = product.getList();
		// Rows whose item list is null or has fewer than three entries skip every assignment
		// below, so those views keep what the reused view last showed.
		if(items != null && items.size() >= 3) {
			// Item 0 is the yield, item 1 the deadline and item 2 the minimum buy amount; the
			// yield value gets separate handling below.
			holder.descriYieldTvId.setText(items.get(0).getDesc());
			holder.deadlineTv.setText(items.get(1).getValue());
			holder.descriDeadlineTvId.setText(items.get(1).getDesc());
			holder.minBuyAamountTv.setText(items.get(2).getValue());
			holder.descriMinBuyAamountTv.setText(items.get(2).getDesc());
			String expectedYearRate = items.get(0).getValue();
			if(product.isIs_complete()) {
				// The icon is cleared in the other branch, so reused views lose a previous row's
				// completion icon.
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_complete, 0);
				holder.nameTv.setTextColor(GlobalUtils.getColorById(R.color.font_light_gray));
				// A yield with "%" is split into two spans, e.g. "8.5%" becomes "8.5" and "%".
				// Empty text, or text without "%", stays one span.
				if(StringUtils.isEmptyString(expectedYearRate) || !expectedYearRate.contains("%")) {
					holder.yieldTv.setText(GlobalUtils.registerSpannableString(expectedYearRate, R.color.font_light_gray, 1.3f));
				} else {
					holder.yieldTv.setText(GlobalUtils.registerSpannableString(expectedYearRate.replace("%", ""), "%", R.color.font_light_gray, R.color.font_light_gray, 1.3f, 1f));
				}
				holder.deadlineTv.setTextColor(GlobalUtils.getColorById(R.color.font_light_gray));
				holder.minBuyAamountTv.setTextColor(GlobalUtils.getColorById(R.color.font_light_gray));
			} else {
				// Mirrors the complete branch with black text and red yield, resetting every
				// colour a reused view might carry.
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.nameTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
				if(StringUtils.isEmptyString(expectedYearRate) || !expectedYearRate.contains("%")) {
					holder.yieldTv.setText(GlobalUtils.registerSpannableString(expectedYearRate, R.color.font_red, 1.3f));
				} else {
					holder.yieldTv.setText(GlobalUtils.registerSpannableString(expectedYearRate.replace("%", ""), "%", R.color.font_red, R.color.font_red, 1.3f, 1f));
				}
				holder.deadlineTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
				holder.minBuyAamountTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
			}
		}
		return convertView;
	}
	
	public class ViewHolder {
		ImageView productLabelIvId;
		TextView nameTv;
		TextView yieldTv;
		TextView descriYieldTvId;
		TextView deadlineTv;
		TextView descriDeadlineTvId;
		TextView minBuyAamountTv;
		TextView descriMinBuyAamountTv;
	}
}
