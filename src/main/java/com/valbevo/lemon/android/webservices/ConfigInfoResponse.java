/*
 * Response type holding one ConfigInfo result, set and read by plain accessors, with
 * serialVersionUID fixed at 1.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.ConfigInfo;

/**
 * 获取配置信息
 * 
 */
public class ConfigInfoResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;

    private ConfigInfo result;

    public ConfigInfo getResult() {
        return result;
    }

    public void setResult(ConfigInfo result) {
        this.result = result;
    }

}
