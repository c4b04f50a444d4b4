/*
 * Response type carrying a TidingList result as one object, not as a java.util.List.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.TidingList;

/**
 * 平台公告列表
 */
public class TidingListResponse extends ApiResponse {

    private TidingList result;

    public TidingList getResult() {
        return result;
    }

    public void setResult(TidingList result) {
        this.result = result;
    }

}
