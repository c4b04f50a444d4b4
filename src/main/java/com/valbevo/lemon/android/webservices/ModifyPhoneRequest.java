/*
 * Plain ApiRequest subclass with no extra fields or key parts.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 修改手机号第二步：新手机号
 */
public class ModifyPhoneRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
