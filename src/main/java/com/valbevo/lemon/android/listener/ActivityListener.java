/*
 * Callback telling an activity whether a server request finally succeeded, by service code, or
 * failed, with the response, a failure code and a message.
 */
package com.valbevo.lemon.android.listener;

import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * Activity通用监听接口，用户监听服务器请返回数据最终的结果状态
 * 
 */
public interface ActivityListener {
	public void onAPIDataSuccess(String serviceCode);
	public void onAPIDataFailure(ApiResponse response, String failureCode, String msg);
}
