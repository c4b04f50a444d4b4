package com.valbevo.lemon.android.webservices;

/**
 * 个人中心—修改登录密码
 */
public class ModifyPasswordRequest extends ApiRequest {

}
