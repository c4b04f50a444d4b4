/*
 * Sends form POST requests through one static AsyncHttpClient, so every caller shares its settings
 * and connection handling. Results arrive in the response handler the caller passes in.
 */
package com.valbevo.lemon.android.utils.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 共用一个AsyncHttpClient发请求，回调回到发起请求的线程
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 表单POST */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

}
