/*
 * Plain ApiRequest subclass with no extra fields or key parts.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 修改头像
 */
public class UpdateAvatarRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
