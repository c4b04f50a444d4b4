/*
 * Callback for a single server call. Both outcomes hand back the response and the request that
 * produced it, plus either the result text or an error message.
 */
package com.valbevo.lemon.android.listener;

import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * ApiRequestListener
 * 服务器监听接口
 * Service interface listener
 */
public interface ApiRequestListener {
	public void onFailure(ApiResponse response, ApiRequest request, String errorMessage);
	public void onSuccess(ApiResponse response, ApiRequest request, String result);
}
