package com.valbevo.lemon.android.webservices;

/**
 * 申购验密下单接口
 */
public class ApplyBuyRequest extends ApiRequest {

}
