/*
 * Response type whose result is a BankCard, stored and returned by reference through a getter and
 * setter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.BankCard;

public class BindBankCardConfirmResponse extends ApiResponse {

    private BankCard result;

    public BankCard getResult() {
        return result;
    }

    public void setResult(BankCard result) {
        this.result = result;
    }

}
