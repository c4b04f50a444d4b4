/*
 * Response type carrying a Member result through plain accessors; setResult overwrites any earlier
 * value without checks.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 两步注册用户信息验证
 */
public class CheckMobileResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Member result;

	public Member getResult() {
		return result;
	}

	public void setResult(Member result) {
		this.result = result;
	}

}
