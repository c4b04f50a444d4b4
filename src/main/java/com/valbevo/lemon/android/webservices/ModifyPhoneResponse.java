/*
 * Reply to the second phone-change step: the status envelope plus a plain string result.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 修改手机号第二步
 */
public class ModifyPhoneResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
