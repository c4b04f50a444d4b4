/*
 * Supplies rows for a coupon list made of two sections: the usable coupons first, then past
 * coupons after them. The past coupons are counted only when showHistory is on and the action is
 * not the select action. getCount, getItem and getView all split a position at the usable list's
 * size. getView styles each row by its state and marks the selected row through the shared
 * selectIndex/selectedCoupon pair. The last row can carry a footer that turns on showHistory and
 * asks the owning activity to load history page 1.
 */
package com.valbevo.lemon.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.GlobalUtils;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter {
	
	private MyCouponsActivity context;
	/**
	 * -1 means no row is selected; getView may set it when a row matches selectedCoupon.
	 */
	private int selectIndex = -1;
	private List<Coupon> couponsAble;
	private List<Coupon> couponsHistory;
	private Coupon selectedCoupon;
	/**
	 * Compared with Const.MY_COUPONS_ACTION_SELECT; in that mode the history section and footer
	 * never appear.
	 */
	private int action;
	private boolean showHistory = false;
	
	public MyCouponsAdapter(MyCouponsActivity context, List<Coupon> coupons, List<Coupon> couponHistory, int action, Coupon coupon) {
		this.context = context;
		this.action = action;
		couponsAble = coupons;
		couponsHistory = couponHistory;
		selectedCoupon = coupon;
	}
	
	public void setShowHistory(boolean showHistory) {
		this.showHistory = showHistory;
	}
	
	public boolean getShowHistory() {
		return showHistory;
	}
	
	public void setCouponList(List<Coupon> coupons) {
		couponsAble = coupons;
	}
	
	public void setCouponsHistory(List<Coupon> couponsHistory) {
		this.couponsHistory = couponsHistory;
	}
	
	@Override
	public int getCount() {
		// Example: 3 usable and 2 past coupons give 5 when history is shown outside select mode,
		// and 3 otherwise; null lists count as 0.
		int count = 0;
		if(showHistory && action != Const.MY_COUPONS_ACTION_SELECT) {
			count = couponsAble == null ? 0 : couponsAble.size();
			count += couponsHistory == null ? 0 : couponsHistory.size();
		} else {
			int ableSize = couponsAble == null ? 0 : couponsAble.size();
			count = count + ableSize;
		}
		return count;
	}
	
	@Override
	public Coupon getItem(int position) {
		// With 3 usable coupons, position 4 maps to history index 4 - 3 = 1. The result is null
		// only when the usable list is too short and the history list is null.
		return couponsAble != null && position < couponsAble.size() ? couponsAble.get(position) : couponsHistory!= null ? couponsHistory.get(position - getCouponAbleSize()) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public float getMinMoney(int position) {
		// Float.valueOf throws NumberFormatException if limit_amount is not numeric text.
		return Float.valueOf(getItem(position).getLimit_amount());
	}
	
	/**
	 * 返回对应当前可使用的优惠券的长度
	 */
	private int getCouponAbleSize() {
		return couponsAble == null ? 0 : couponsAble.size();
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.coupons_list_item, parent, false);
			holder.cliMinMoney = (TextView) v.findViewById(R.id.cliMinMoney);
			holder.couponName = (TextView) v.findViewById(R.id.cliCouponName);
			holder.cliCouponStartTime = (TextView) v.findViewById(R.id.cliCouponStartTime);
			holder.cliCouponEndTime = (TextView) v.findViewById(R.id.cliCouponEndTime);
			holder.cliMoney = (TextView) v.findViewById(R.id.cliMoney);
			holder.cliSelect = v.findViewById(R.id.cliSelect);
			holder.isUse = (TextView) v.findViewById(R.id.isUse);
			holder.cliHistory = (TextView) v.findViewById(R.id.cliHistory);
			holder.couponItemBg = v.findViewById(R.id.couponItemBg);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Coupon coupon;
		boolean isHistory;
		// Uses the same split as getItem, so positions past the usable list read the history list.
		if(position < getCouponAbleSize()) {
			coupon = couponsAble.get(position);
			isHistory = false;
		} else {
			coupon = couponsHistory.get(position - getCouponAbleSize());
			isHistory = true;
		}
		// The used state wins over everything else, so a used coupon in history still reads "已使用"
		// rather than "已过期". A usable coupon with available 0 is greyed without a label.
		if(coupon.getIs_use() ==1) {
			setGrayView(holder, coupon);
			// isUse visibility is set on every branch because a recycled row may still show the
			// last row's label.
			holder.isUse.setVisibility(View.VISIBLE);
			holder.isUse.setText("已使用");
		} else {
			if(isHistory) {
				setGrayView(holder, coupon);
				holder.isUse.setVisibility(View.VISIBLE);
				holder.isUse.setText("已过期");
			} else {
				if(coupon.getAvailable() == 0) {
					setGrayView(holder, coupon);
					holder.isUse.setVisibility(View.GONE);
				} else {
					setLightView(holder, coupon);
					holder.isUse.setVisibility(View.GONE);
				}
			}
		}
		holder.couponName.setText(coupon.getName());
		holder.cliMinMoney.setText(coupon.getDescription());
		holder.cliCouponStartTime.setText("启用时间：" + coupon.getStart_time());
		holder.cliCouponEndTime.setText("有效期至：" + coupon.getEnd_time());
		// A row is selected either by the remembered index or by matching the id of the coupon
		// passed in, until setSelectIndex replaces it. A match stores its position so
		// getSelectCoupon can return it later.
		if(position == selectIndex || (selectedCoupon != null && selectedCoupon.getId() == coupon.getId())) {
			selectIndex = position;
			holder.cliSelect.setVisibility(View.VISIBLE);
		} else {
			holder.cliSelect.setVisibility(View.GONE);
		}
		// The footer goes only on the last row. Before history is shown it is a clickable link.
		// After that it reads "no history" only if the history list is empty, and is hidden
		// otherwise.
		if(position == getCount()-1 && action != Const.MY_COUPONS_ACTION_SELECT && !showHistory) {
			// Clickability is reset to true because a recycled view may have been made unclickable
			// by the empty-history branch.
			holder.cliHistory.setClickable(true);
			holder.cliHistory.setText(R.string.historyCoupons);
			holder.cliHistory.setTextAppearance(context, R.style.textview_blue_small);
			holder.cliHistory.setVisibility(View.VISIBLE);
			holder.cliHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHistory();
				}
			});
		} else if(position == getCount()-1 && action != Const.MY_COUPONS_ACTION_SELECT && showHistory) {
			if(couponsHistory == null || couponsHistory.size() == 0) {
				holder.cliHistory.setText(R.string.noHistoryCoupon);
				holder.cliHistory.setTextAppearance(context, R.style.textview_light_gray_small);
				holder.cliHistory.setClickable(false);
				holder.cliHistory.setVisibility(View.VISIBLE);
			} else {
				holder.cliHistory.setVisibility(View.GONE);
			}
		} else {
			holder.cliHistory.setVisibility(View.GONE);
		}
		return v;
	}
	
	private void setGrayView(ViewHolder holder, Coupon coupon) {
		holder.couponItemBg.setBackgroundResource(R.drawable.coupon_bg_gray);
		holder.couponName.setTextAppearance(context, R.style.textview_light_gray_middle);
		// The gray and light styles differ only in background and name style; the amount span is
		// built the same way in both.
		holder.cliMoney.setText(GlobalUtils.registerSpannableString("￥", getAmount(coupon.getAmount()), R.color.white, R.color.white, 1.1f, 1.5f));
	}
	
	private void setLightView(ViewHolder holder, Coupon coupon) {
		holder.couponItemBg.setBackgroundResource(R.drawable.coupon_bg_red);
		holder.couponName.setTextAppearance(context, R.style.textview_dark_gray_middle);
		holder.cliMoney.setText(GlobalUtils.registerSpannableString("￥", getAmount(coupon.getAmount()), R.color.white, R.color.white, 1.1f, 1.5f));
	}
	
	private String getAmount(String amount) {
		// Drops the fractional part: "50.00" becomes "50", "8" stays "8". A string starting with
		// "." has index 0 and is returned unchanged.
		int index = amount.indexOf(".");
		return index > 0 ? amount.substring(0, index) : amount;
	}
	
	/**
	 * The flag is set before the load call, so getCount adds the history list as soon as
	 * setCouponsHistory supplies one.
	 */
	public void showHistory() {
		showHistory = true;
		context.loadHistoryData(1);
	}
	
	public class ViewHolder {
		public TextView couponName;
		public TextView cliMinMoney;
		public TextView cliCouponStartTime;
		public TextView cliCouponEndTime;
		public TextView cliMoney;
		public View cliSelect;
		public TextView isUse;
		public TextView cliHistory;
		public View couponItemBg;
	}
	
	/**
	 * Clearing selectedCoupon stops the id match in getView from overriding the new index.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
		selectedCoupon = null;
	}
	
	public Coupon getSelectCoupon() {
		// Reads from the usable list only, by the stored index; returns null while nothing is
		// selected.
		return selectIndex >= 0 ? couponsAble.get(selectIndex) : null;
	}
}
