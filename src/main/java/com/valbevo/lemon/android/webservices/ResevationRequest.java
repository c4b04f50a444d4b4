/*
 * Plain ApiRequest subclass; its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 预约
 */
public class ResevationRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
