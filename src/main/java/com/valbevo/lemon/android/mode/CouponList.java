/*
 * Wraps a page of coupons. The list is null until setCouponList is called, and duplicates are not
 * removed here.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponList extends Bean {

	private static final long serialVersionUID = 1L;

	private List<Coupon> couponList;

	public List<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

}
