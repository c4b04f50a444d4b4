package com.valbevo.lemon.android.webservices;

/**
 * 修改交易密码
 */
public class UpdateTradePwdRequest extends ApiRequest {

}
