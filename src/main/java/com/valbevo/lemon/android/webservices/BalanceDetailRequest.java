/*
 * Request type adding nothing beyond a fixed serialVersionUID to ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 我的财富信息
 */
public class BalanceDetailRequest extends ApiRequest {

	private static final long serialVersionUID = 1L;

}
