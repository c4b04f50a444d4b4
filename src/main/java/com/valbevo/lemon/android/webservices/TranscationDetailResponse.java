/*
 * Response type carrying one TranscationDetailItem result with a fixed serialVersionUID, set and
 * read by plain accessors.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.TranscationDetailItem;

/**
 * 交易详情
 */
public class TranscationDetailResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private TranscationDetailItem result;

	public TranscationDetailItem getResult() {
		return result;
	}

	public void setResult(TranscationDetailItem result) {
		this.result = result;
	}

}
