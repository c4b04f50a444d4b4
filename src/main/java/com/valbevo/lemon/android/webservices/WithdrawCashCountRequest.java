package com.valbevo.lemon.android.webservices;

/**
 * 账户提现今日次数查询
 */
public class WithdrawCashCountRequest extends ApiRequest {

}
