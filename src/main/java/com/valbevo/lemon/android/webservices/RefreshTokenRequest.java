package com.valbevo.lemon.android.webservices;

/**
 * 自动登录
 */
public class RefreshTokenRequest extends ApiRequest {

}
