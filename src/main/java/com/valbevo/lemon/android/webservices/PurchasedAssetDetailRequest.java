/*
 * Adds nothing to ApiRequest; its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 已购资产详情
 */
public class PurchasedAssetDetailRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
