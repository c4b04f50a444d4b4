/*
 * Adds nothing to ApiRequest; every instance shares one cache key.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 用户信息
 */
public class UserInfoRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
