/*
 * Response type holding a PurchasedAssetDetail result with a fixed serialVersionUID; the field
 * stays null until setResult assigns it.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.PurchasedAssetDetail;

/**
 * 已购资产详情
 */
public class PurchasedAssetDetailResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private PurchasedAssetDetail result;

	public PurchasedAssetDetail getResult() {
		return result;
	}

	public void setResult(PurchasedAssetDetail result) {
		this.result = result;
	}

}
