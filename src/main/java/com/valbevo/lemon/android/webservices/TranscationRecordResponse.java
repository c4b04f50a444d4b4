/*
 * Response type whose result maps String keys to lists of Order; the accessors store and return
 * that map by reference, so callers share it.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Order;

import java.util.List;
import java.util.Map;

/**
 * 交易列表
 */
public class TranscationRecordResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Map<String, List<Order>> result;

	public Map<String, List<Order>> getResult() {
		return result;
	}

	public void setResult(Map<String, List<Order>> result) {
		this.result = result;
	}

}
