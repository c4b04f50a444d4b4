/*
 * Request type carrying a long order id that becomes part of its object key.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 订单详情请求
 */
public class TranscationDetailRequest extends ApiRequest {

	private static final long serialVersionUID = 1L;

	private long id;

	public long getOrderId() {
		return id;
	}

	public void setOrderId(long id) {
		this.id = id;
	}

	@Override
	public String getObjectKey() {
		// A base key "K" with id 42 gives "K_42", and an id that was never set gives "K_0".
		return super.getObjectKey() + "_" + id;
	}

}
