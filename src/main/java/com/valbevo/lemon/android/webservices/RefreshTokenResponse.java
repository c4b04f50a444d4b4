/*
 * Response type carrying a Member result, stored as given and returned by getResult.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 自动登录
 */
public class RefreshTokenResponse extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
