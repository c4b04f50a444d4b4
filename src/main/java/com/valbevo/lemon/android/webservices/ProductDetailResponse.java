/*
 * Response type carrying one Product as its result through a plain getter and setter.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Product;

/**
 * 产品详情
 */
public class ProductDetailResponse extends ApiResponse {

	private Product result;

	public Product getResult() {
		return result;
	}

	public void setResult(Product result) {
		this.result = result;
	}

}
