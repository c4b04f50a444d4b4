/*
 * Response type holding a Member result, with the same shape as RetrieveTradeStep2Response, which
 * holds the same type.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 找回交易密码验证旧手机号码
 */
public class RetrieveTradeStep1Response extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
