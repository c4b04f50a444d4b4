package com.valbevo.lemon.android.webservices;

/**
 * 校验手机验证码
 * 
 */
public class SMSCheckVerifyCodeResponse extends ApiResponse {

}
