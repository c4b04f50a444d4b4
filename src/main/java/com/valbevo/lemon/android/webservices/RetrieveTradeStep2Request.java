package com.valbevo.lemon.android.webservices;

/**
 * 找回交易密码验证新手机号码
 */
public class RetrieveTradeStep2Request extends ApiRequest {

}
