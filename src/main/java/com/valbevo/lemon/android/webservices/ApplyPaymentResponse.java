package com.valbevo.lemon.android.webservices;

/**
 * 申购订单支付
 */
public class ApplyPaymentResponse extends ApiResponse {

}
