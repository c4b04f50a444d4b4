/*
 * Response type carrying a ConfirmPayment result; the getter returns whatever the setter last
 * stored, or null.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.ConfirmPayment;

/**
 * 确认订单支付
 * 
 */
public class ConfirmPaymentResponse extends ApiResponse {

	private ConfirmPayment result;

	public ConfirmPayment getResult() {
		return result;
	}

	public void setResult(ConfirmPayment result) {
		this.result = result;
	}

}
