/*
 * No fields of its own, so its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 产品详情
 */
public class ProductDetailRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
