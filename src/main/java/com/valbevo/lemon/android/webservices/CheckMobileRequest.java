/*
 * Adds nothing to ApiRequest, so its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 检查手机号
 */
public class CheckMobileRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
