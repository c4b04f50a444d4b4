package com.valbevo.lemon.android.webservices;

/**
 * 我的财富信息
 */
public class BalanceDetailItemRequest extends ApiRequest {

}
