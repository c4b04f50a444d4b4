/*
 * Response type carrying a single BalanceDetailItem result, null until setResult stores it, with a
 * matching getter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.BalanceDetailItem;

/**
 * 我的财富信息
 */
public class BalanceDetailItemResponse extends ApiResponse {

	private BalanceDetailItem result;

	public BalanceDetailItem getResult() {
		return result;
	}

	public void setResult(BalanceDetailItem result) {
		this.result = result;
	}

}
