/*
 * Response type with a BankCard result, the same result type that BindBankCardConfirmResponse
 * holds, through plain accessors.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.BankCard;

/**
 * 绑定银行卡
 */
public class BindBankCardResponse extends ApiResponse {

    private BankCard result;

    public BankCard getResult() {
        return result;
    }

    public void setResult(BankCard result) {
        this.result = result;
    }

}
