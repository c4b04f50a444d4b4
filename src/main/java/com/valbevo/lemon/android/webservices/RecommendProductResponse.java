/*
 * Response type carrying a HomeMode result, a single object, through plain accessors with a fixed
 * serialVersionUID.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.HomeMode;

/**
 * 推荐数据响应
 */
public class RecommendProductResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;
    private HomeMode result;

    public HomeMode getResult() {
        return result;
    }

    public void setResult(HomeMode result) {
        this.result = result;
    }

}
