/*
 * Response type carrying a BalanceList result through plain accessors, with a fixed
 * serialVersionUID for serialization.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.BalanceList;

/**
 * 我的财富信息
 */
public class BalanceDetailResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private BalanceList result;

	public BalanceList getResult() {
		return result;
	}

	public void setResult(BalanceList result) {
		this.result = result;
	}

}
