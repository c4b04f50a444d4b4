/*
 * Response type with a Member result that is set and read through accessors and defaults to null.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 找回交易密码验证新手机号码
 */
public class RetrieveTradeStep2Response extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
