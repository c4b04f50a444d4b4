/*
 * Loads current and historical coupon lists from a web service one page at a time, and keeps the
 * merged results for a screen to read. sendCouponList builds sorted request parameters from the
 * cached member and records the page and page size. It tags the request so that onSuccess can
 * route the reply to the right list. Page 1 replaces a stored list, and later pages append only
 * coupons not already held. The listener is told the tag on success, or gets the error on failure,
 * and then reads the getters.
 */
package com.valbevo.lemon.android.service;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.mode.CouponList;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.CouponListRequest;
import com.valbevo.lemon.android.webservices.CouponListResponse;

import java.util.ArrayList;
import java.util.TreeMap;

public class CouponCtr implements ApiRequestListener {

	/**
	 * These tags route each reply to its list and are passed back to the listener so it knows
	 * which list changed.
	 */
	public static final String kCouponListRequestTag = "kCouponListRequestTag";
	public static final String kHistoryCouponListRequestTag = "kHistoryCouponListRequestTag";

	private CouponList couponList;
	private CouponList historyCouponList;
	private boolean isHasMore;
	private boolean isHistoryHasMore;
	/**
	 * Set when a request is sent and read when its reply arrives, to decide between replacing and
	 * appending.
	 */
	private int currentPage = 1;
	private int currentHistoryPage = 1;
	/**
	 * Shared by both kinds of list, so the page size of the last request sent sets the hasMore
	 * threshold for either reply.
	 */
	private int pageSize = 20;

	private ActivityListener ctxListener;

	public CouponCtr(ActivityListener ctxListener) {
		this.ctxListener = ctxListener;
	}

	public void sendCouponList(int type, int productId, String money, int historical, int page, int pageSize) {
		CouponListRequest req = new CouponListRequest();
		Member member = MemoryCache.getInstance().getCurrentMember();
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// With no cached member, customerId 0 is sent.
		params.put("customerId", member == null ? 0 : member.getCustomer_id());
		// Only type 1 sends productId and money; other types omit them.
		if (type == 1) {
			params.put("productId", productId);
			params.put("money", money);
		}
		// Only historical 1 picks the history list; any other value picks the current list and
		// leaves the historical parameter out.
		if (historical == 1) {
			params.put("historical", historical);
			currentHistoryPage = page;
			req.setRequestTag(kHistoryCouponListRequestTag);
		} else {
			currentPage = page;
			req.setRequestTag(kCouponListRequestTag);
		}
		params.put("page", page);
		params.put("pageSize", pageSize);
		this.pageSize = pageSize;
		// The reply comes back through onSuccess or onFailure on this object.
		ConnectionUtil.getInstance().requestUrl(req, this, params);
	}

	public CouponList getCouponList() {
		return couponList;
	}

	public CouponList getHistoryCouponList() {
		return historyCouponList;
	}

	public boolean isHasMore() {
		return isHasMore;
	}

	public boolean isHistoryHasMore() {
		return isHistoryHasMore;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentHistoryPage() {
		return currentHistoryPage;
	}

	@Override
	public void onSuccess(ApiResponse result, ApiRequest request, String content) {
		if (StringUtils.isEqual(request.getRequestTag(), kCouponListRequestTag)) {
			if (result instanceof CouponListResponse) {
				CouponListResponse response = (CouponListResponse) result;
				CouponList couponList = response.getResult();
				// An empty or missing first page still replaces the stored list, so callers see
				// the empty result. The listener is notified here and there is no more to load.
				if (currentPage == 1 && (couponList == null || couponList.getCouponList() == null || couponList.getCouponList().size() == 0)) {
					this.couponList = couponList;
					isHasMore = false;
					ctxListener.onAPIDataSuccess(request.getRequestTag());
					return;
				}
				// A full page, as many coupons as the pageSize requested, counts as having more.
				if (couponList != null && couponList.getCouponList() != null && couponList.getCouponList().size() >= pageSize) {
					isHasMore = true;
				} else {
					isHasMore = false;
				}
				// For example, with pageSize 20, a page 2 of 20 coupons sets hasMore and is
				// appended after page 1. Duplicates are skipped by contains, which relies on
				// Coupon equality.
				if (currentPage == 1) {
					this.couponList = couponList;
				} else if (couponList != null && couponList.getCouponList() != null) {
					for (Coupon coupon : couponList.getCouponList()) {
						// The target list is only created once a coupon actually arrives.
						if (this.couponList == null) {
							this.couponList = new CouponList();
						}
						if (this.couponList.getCouponList() == null) {
							this.couponList.setCouponList(new ArrayList<Coupon>());
						}
						if (!this.couponList.getCouponList().contains(coupon)) {
							this.couponList.getCouponList().add(coupon);
						}
					}
				}
			}

		} else if (StringUtils.isEqual(request.getRequestTag(), kHistoryCouponListRequestTag)) {
			if (result instanceof CouponListResponse) {
				CouponListResponse response = (CouponListResponse) result;
				CouponList couponList = response.getResult();
				// Follows the same rules as the current list.
				if (currentHistoryPage == 1 && (couponList == null || couponList.getCouponList() == null || couponList.getCouponList().size() == 0)) {
					this.historyCouponList = couponList;
					isHistoryHasMore = false;
					ctxListener.onAPIDataSuccess(request.getRequestTag());
					return;
				}
				if (couponList != null && couponList.getCouponList() != null && couponList.getCouponList().size() >= pageSize) {
					isHistoryHasMore = true;
				} else {
					isHistoryHasMore = false;
				}
				if (currentHistoryPage == 1) {
					this.historyCouponList = couponList;
				} else if (couponList != null && couponList.getCouponList() != null) {
					// Unlike the current list, the containers here are created before the loop, so
					// an empty later page still leaves an empty list.
					if (this.historyCouponList == null) {
						this.historyCouponList = new CouponList();
					}
					if (this.historyCouponList.getCouponList() == null) {
						this.historyCouponList.setCouponList(new ArrayList<Coupon>());
					}
					for (Coupon coupon : couponList.getCouponList()) {
						if (!this.historyCouponList.getCouponList().contains(coupon)) {
							this.historyCouponList.getCouponList().add(coupon);
						}
					}
				}
			}
		}
		// Reached for either tag and for any other tag. A reply that is not a CouponListResponse
		// leaves the state unchanged but still notifies the listener.
		ctxListener.onAPIDataSuccess(request.getRequestTag());
	}

	@Override
	public void onFailure(ApiResponse result, ApiRequest request, String error) {
		// Stored lists and hasMore flags stay as they were, but the page counter already holds the
		// page that failed.
		ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
	}

}
