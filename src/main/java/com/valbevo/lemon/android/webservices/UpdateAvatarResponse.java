/*
 * Response type carrying a Member result, null until setResult stores one.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 个人设置—上传头像
 */
public class UpdateAvatarResponse extends ApiResponse {
	private Member result;

	public Member getResult() {
		return result;
	}

	public void setResult(Member result) {
		this.result = result;
	}

}
