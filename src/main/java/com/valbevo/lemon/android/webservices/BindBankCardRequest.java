package com.valbevo.lemon.android.webservices;

/**
 * 绑定银行卡
 */
public class BindBankCardRequest extends ApiRequest {

}
