/*
 * Reply that lists the user's assets: the status envelope plus a list of Asset in result, null
 * until a setter fills it.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Asset;

import java.util.List;

/**
 * 我的资产
 */
public class MyAssetsResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;

    private List<Asset> result;

    public List<Asset> getResult() {
        return result;
    }

    public void setResult(List<Asset> result) {
        this.result = result;
    }

}
