/*
 * Response type carrying a Member result, kept by reference and null until set.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 3，获取个人信息
 */
public class UserInfoResponse extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
