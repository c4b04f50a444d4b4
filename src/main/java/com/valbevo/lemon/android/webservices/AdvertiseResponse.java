/*
 * Response type carrying a list of Advertise entries; the list is stored by reference and is null
 * until set.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Advertise;

import java.util.List;

/**
 * 广告列表信息
 */
public class AdvertiseResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private List<Advertise> result;

	public List<Advertise> getResult() {
		return result;
	}

	public void setResult(List<Advertise> result) {
		this.result = result;
	}

}
