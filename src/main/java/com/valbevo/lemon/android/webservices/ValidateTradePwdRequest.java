package com.valbevo.lemon.android.webservices;

/**
 * 先验证交易密码 后修改旧手机号码
 */
public class ValidateTradePwdRequest extends ApiRequest {

}
