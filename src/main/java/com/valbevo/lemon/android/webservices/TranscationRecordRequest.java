/*
 * Adds nothing to ApiRequest, so its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 交易记录
 */
public class TranscationRecordRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
