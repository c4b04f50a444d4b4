/*
 * Response type with a Member result and a fixed serialVersionUID; getResult returns the stored
 * reference, or null before setResult.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 注册
 */
public class MobileRegisterResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;
    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
