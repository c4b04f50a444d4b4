/*
 * Adds nothing to ApiRequest; its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 我的资产
 */
public class MyAssetsRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
