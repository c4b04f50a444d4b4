package com.valbevo.lemon.android.webservices;

/**
 * 查询提现
 */
public class WithdrawStateRequest extends ApiRequest {

}
