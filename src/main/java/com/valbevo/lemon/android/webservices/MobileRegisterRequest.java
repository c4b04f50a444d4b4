/*
 * Plain subclass of ApiRequest; its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 手机号注册
 */
public class MobileRegisterRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
