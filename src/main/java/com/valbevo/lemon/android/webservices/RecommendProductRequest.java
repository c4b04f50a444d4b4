/*
 * Request type whose getObjectKey override only defers to ApiRequest, so the key is unchanged.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 推荐数据请求
 */
public class RecommendProductRequest extends ApiRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public String getObjectKey() {
		return super.getObjectKey();
	}

}
