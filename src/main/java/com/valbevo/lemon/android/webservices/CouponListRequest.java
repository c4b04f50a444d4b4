package com.valbevo.lemon.android.webservices;

/**
 * 卡券列表
 */
public class CouponListRequest extends ApiRequest {

}
