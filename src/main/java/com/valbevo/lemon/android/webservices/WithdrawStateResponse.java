/*
 * Response type carrying an AccountWithdraw result, the same type that AccountWithdrawResponse
 * uses, via plain accessors.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.AccountWithdraw;

/**
 * 查询提现
 */
public class WithdrawStateResponse extends ApiResponse {

    private AccountWithdraw result;

    public AccountWithdraw getResult() {
        return result;
    }

    public void setResult(AccountWithdraw result) {
        this.result = result;
    }

}
