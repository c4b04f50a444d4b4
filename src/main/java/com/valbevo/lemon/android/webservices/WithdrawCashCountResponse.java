/*
 * Response type carrying a Member result rather than a numeric count, through plain accessors.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 账户提现今日次数查询
 */
public class WithdrawCashCountResponse extends ApiResponse {

	private Member result;

	public Member getResult() {
		return result;
	}

	public void setResult(Member result) {
		this.result = result;
	}

}
