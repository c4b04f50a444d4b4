/*
 * Response type carrying a CouponList result as a single object rather than as a java.util.List.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.CouponList;

/**
 * 卡券列表
 */
public class CouponListResponse extends ApiResponse {

    private CouponList result;

    public CouponList getResult() {
        return result;
    }

    public void setResult(CouponList result) {
        this.result = result;
    }

}
