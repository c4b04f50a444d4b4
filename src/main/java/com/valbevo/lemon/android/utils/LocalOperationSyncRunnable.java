/*
 * Delivers an already-built ApiResponse to the listener as a success 100 ms after construction,
 * through a Handler on the constructing thread.
 */
package com.valbevo.lemon.android.utils;

import android.os.Handler;

import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class LocalOperationSyncRunnable implements Runnable {

	private ApiRequestListener requestListener;

	private ApiRequest request;

	private ApiResponse result;

	private Handler handler;

	public LocalOperationSyncRunnable(ApiRequest request, ApiResponse result,
			ApiRequestListener requestListener) {
		super();
		this.request = request;
		this.result = result;
		this.requestListener = requestListener;
		handler = new Handler();
		// The delivery is scheduled as soon as the object is built; cancel() removes it if it has
		// not run yet.
		handler.postDelayed(this, 100);
	}

	@Override
	public void run() {
		requestListener.onSuccess(result, request, "");
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}
}
