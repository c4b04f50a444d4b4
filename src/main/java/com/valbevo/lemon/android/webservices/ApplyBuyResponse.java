/*
 * Reply to a purchase application: the shared status envelope plus the resulting Order in result,
 * which is null until it is set.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Order;

/**
 * 申请购买，返回订单
 */
public class ApplyBuyResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;

    private Order result;

    public Order getResult() {
        return result;
    }

    public void setResult(Order result) {
        this.result = result;
    }

}
