/*
 * Response type returning a Member as its result, read through getResult after setResult has
 * stored it.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 5，重置密码
 */
public class ForgetPasswordResponse extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
