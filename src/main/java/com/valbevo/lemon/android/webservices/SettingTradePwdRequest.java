package com.valbevo.lemon.android.webservices;

/**
 * 设置交易密码
 */
public class SettingTradePwdRequest extends ApiRequest {

}
