package com.valbevo.lemon.android.webservices;

/**
 * 找回交易密码验证旧手机号码
 */
public class RetrieveTradeStep1Request extends ApiRequest {

}
