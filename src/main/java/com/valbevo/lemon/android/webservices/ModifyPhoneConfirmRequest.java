/*
 * Adds no fields, so its cache key is its class name.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 修改手机号第一步：验证身份
 */
public class ModifyPhoneConfirmRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
