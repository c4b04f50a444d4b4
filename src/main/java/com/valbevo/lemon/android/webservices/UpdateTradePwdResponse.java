/*
 * Response type whose result is a Member, exposed through a getter and setter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 修改交易密码
 */
public class UpdateTradePwdResponse extends ApiResponse {

	private Member result;

	public Member getResult() {
		return result;
	}

	public void setResult(Member result) {
		this.result = result;
	}

}
