package com.valbevo.lemon.android.webservices;

/**
 * 确认订单支付
 */
public class ConfirmPaymentRequest extends ApiRequest {

}
