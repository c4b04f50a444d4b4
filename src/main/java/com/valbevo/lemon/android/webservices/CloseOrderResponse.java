package com.valbevo.lemon.android.webservices;

/**
 * 关闭未付款订单
 */
public class CloseOrderResponse extends ApiResponse {

}
