/*
 * Loads three categories of product list page by page (trust, management and placement), keeping a
 * separate list, page number and more-pages flag for each. A caller sends a request with a tab
 * position of 0, 1 or 2. That position picks the server type and a request tag, and the page is
 * stored before the call goes out. When the reply comes back, onSuccess uses the tag to find which
 * category's page, list and flag to update, then tells the activity listener. The tag-based
 * helpers treat any tag that is neither trust nor management as placement.
 */
package com.valbevo.lemon.android.service;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.MillionFinancial;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.MillionFinancialRequest;
import com.valbevo.lemon.android.webservices.MillionFinancialResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MillionFinancialCtr implements ApiRequestListener {

	public static final String kTrustRequestTag = "kTrustRequestTag";
	public static final String kManagementRequestTag = "kManagementRequestTag";
	public static final String kPlacementRequestTag = "kPlacementRequestTag";

	private ActivityListener ctxListener;

	// 信托类
	private List<MillionFinancial> millionFinancialsTrust;
	// 理财类
	private List<MillionFinancial> millionFinancialsManagement;
	// 定存类
	private List<MillionFinancial> millionFinancialsPlacement;

	/**
	 * Reply size that counts as a full page. A reply with at least this many items sets the
	 * more-pages flag true: for example, 10 items sets it true and 9 sets it false.
	 */
	private final int pageSize = 10;
	private int pageTrust = 1;
	private int pageManagement = 1;
	private int pagePlacement = 1;
	private boolean hasMoreTrust = true;
	private boolean hasMoreManagement = true;
	private boolean hasMorePlacement = true;

	public boolean isHasMoreManagement() {
		return hasMoreManagement;
	}

	public boolean isHasMorePlacement() {
		return hasMorePlacement;
	}

	public boolean isHasMoreTrust() {
		return hasMoreTrust;
	}

	/**
	 * Maps tab position 0 to trust, 1 to management and any other value to placement, the same
	 * order sendMillionFinancialRequest uses.
	 */
	public int getCurrentPage(int mTabPosition) {
		return mTabPosition == 0 ? pageTrust : (mTabPosition == 1 ? pageManagement : pagePlacement);
	}

	private int getCurrentPage(String tag) {
		return StringUtils.isEqual(tag, kTrustRequestTag) ? pageTrust : (StringUtils.isEqual(tag, kManagementRequestTag) ? pageManagement : pagePlacement);
	}

	public List<MillionFinancial> getMillionFinancials(String tag) {
		return StringUtils.isEqual(tag, kTrustRequestTag) ? millionFinancialsTrust : (StringUtils.isEqual(tag, kManagementRequestTag) ? millionFinancialsManagement : millionFinancialsPlacement);
	}

	public MillionFinancialCtr(ActivityListener ctxListener) {
		this.ctxListener = ctxListener;
	}

	/**
	 * Tab 0 sends server type 2, tab 1 sends type 3 and tab 2 sends type 1. The page is saved in
	 * that category's field before the request goes out, because onSuccess reads it back by tag to
	 * decide between replacing the list and appending to it. The last argument is true only for
	 * page 1.
	 */
	public void sendMillionFinancialRequest(int page, int type) {
		MillionFinancialRequest millionFinancialRequest = new MillionFinancialRequest();
		TreeMap<String, Object> postParams = new TreeMap<String, Object>();
		postParams.put("page", page);
		postParams.put("pageSize", pageSize);
		switch (type) {
		case 0:
			postParams.put("type", 2);
			millionFinancialRequest.setRequestTag(kTrustRequestTag);
			pageTrust = page;
			break;
		case 1:
			postParams.put("type", 3);
			millionFinancialRequest.setRequestTag(kManagementRequestTag);
			pageManagement = page;
			break;
		case 2:
			postParams.put("type", 1);
			millionFinancialRequest.setRequestTag(kPlacementRequestTag);
			pagePlacement = page;
			break;
		}
		ConnectionUtil.getInstance().requestUrl(millionFinancialRequest, this, postParams, page == 1 ? true : false);
	}

	private int getRequestPage(String tag) {
		return StringUtils.isEqual(tag, kTrustRequestTag) ? pageTrust : (StringUtils.isEqual(tag, kManagementRequestTag) ? pageManagement : pagePlacement);
	}

	private void setMillionFinancials(List<MillionFinancial> millionFinancials, String tag) {
		if (StringUtils.isEqual(tag, kTrustRequestTag))
			this.millionFinancialsTrust = millionFinancials;
		else if (StringUtils.isEqual(tag, kManagementRequestTag))
			this.millionFinancialsManagement = millionFinancials;
		else
			this.millionFinancialsPlacement = millionFinancials;
	}

	private void setHasMore(String tag, boolean hasMore) {
		if (StringUtils.isEqual(tag, kTrustRequestTag))
			this.hasMoreTrust = hasMore;
		else if (StringUtils.isEqual(tag, kManagementRequestTag))
			this.hasMoreManagement = hasMore;
		else
			this.hasMorePlacement = hasMore;
	}

	@Override
	public void onSuccess(ApiResponse result, ApiRequest request, String content) {
		// Only replies that carry one of the three tags and are of the matching response class
		// update state. Anything else skips straight to the success call at the end.
		if ((StringUtils.isEqual(request.getRequestTag(), kTrustRequestTag) || StringUtils.isEqual(request.getRequestTag(), kManagementRequestTag) || StringUtils.isEqual(request.getRequestTag(), kPlacementRequestTag)) && (result instanceof MillionFinancialResponse)) {
			String tag = request.getRequestTag();
			MillionFinancialResponse millionFinancialResponse = (MillionFinancialResponse) result;
			List<MillionFinancial> mMillionFinancials = millionFinancialResponse.getResult();
			// An empty first page stores the empty or null list and returns early without touching
			// the more-pages flag, so the flag keeps its last value.
			if (getRequestPage(tag) == 1 && (mMillionFinancials == null || mMillionFinancials.size() == 0)) {
				setMillionFinancials(mMillionFinancials, tag);
				ctxListener.onAPIDataSuccess(request.getRequestTag());
				return;
			}
			if (mMillionFinancials != null && mMillionFinancials.size() >= pageSize) {
				setHasMore(tag, true);
			} else {
				setHasMore(tag, false);
			}

			// Page 1 replaces the list. Later pages append each item not already present by
			// equals, so a repeated page adds nothing. The list is created on the first item if
			// none exists yet.
			if (getCurrentPage(tag) == 1) {
				setMillionFinancials(mMillionFinancials, tag);
			} else if (mMillionFinancials != null) {
				for (MillionFinancial mMillionFinancial : mMillionFinancials) {
					if (getMillionFinancials(tag) == null)
						setMillionFinancials(new ArrayList<MillionFinancial>(), tag);
					if (!getMillionFinancials(tag).contains(mMillionFinancial)) {
						getMillionFinancials(tag).add(mMillionFinancial);
					}
				}
			}
		}
		ctxListener.onAPIDataSuccess(request.getRequestTag());
	}

	@Override
	public void onFailure(ApiResponse result, ApiRequest request, String error) {
		// Failures pass through unchanged, along with the request tag, so the listener knows which
		// category failed.
		ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
	}

}
