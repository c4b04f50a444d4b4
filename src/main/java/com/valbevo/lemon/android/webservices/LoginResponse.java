/*
 * Response type whose result is a Member, held by reference and null until assigned.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 2，登录接口
 */
public class LoginResponse extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
