/*
 * Plain ApiRequest subclass; every instance shares one cache key.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 产品列表
 */
public class ProductsRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
