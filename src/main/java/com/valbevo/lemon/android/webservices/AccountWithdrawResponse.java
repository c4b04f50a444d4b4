/*
 * Response type whose only own state is an AccountWithdraw result, exposed through a plain getter
 * and setter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.AccountWithdraw;

public class AccountWithdrawResponse extends ApiResponse {

    private AccountWithdraw result;

    public AccountWithdraw getResult() {
        return result;
    }

    public void setResult(AccountWithdraw result) {
        this.result = result;
    }

}
