/*
 * No fields of its own; it inherits everything from ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 获取短信验证码
 */
public class SMSVerifyCodeRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
