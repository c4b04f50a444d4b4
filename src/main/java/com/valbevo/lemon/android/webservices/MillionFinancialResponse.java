/*
 * Response type carrying a list of MillionFinancial entries; the accessors neither copy the list
 * nor replace null with an empty one.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.MillionFinancial;

import java.util.List;

/**
 * 百万理财排行
 */
public class MillionFinancialResponse extends ApiResponse {

    private List<MillionFinancial> result;

    public List<MillionFinancial> getResult() {
        return result;
    }

    public void setResult(List<MillionFinancial> result) {
        this.result = result;
    }

}
