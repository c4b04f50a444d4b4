package com.valbevo.lemon.android.webservices;

/**
 * 退出登陆
 */
public class LogoutResponse extends ApiResponse {

}
