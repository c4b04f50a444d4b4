/*
 * Response type holding a Member result; getResult returns exactly what setResult last stored.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Member;

/**
 * 先验证交易密码 后修改旧手机号码
 */
public class ValidateTradePwdResponse extends ApiResponse {

    private Member result;

    public Member getResult() {
        return result;
    }

    public void setResult(Member result) {
        this.result = result;
    }

}
