/*
 * Response type carrying a Member result through a plain getter and setter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 设置交易密码
 */
public class SettingTradePwdResponse extends ApiResponse {

	private Member result;

	public Member getResult() {
		return result;
	}

	public void setResult(Member result) {
		this.result = result;
	}

}
