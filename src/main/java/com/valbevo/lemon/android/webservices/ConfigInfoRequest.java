package com.valbevo.lemon.android.webservices;

/**
 * 获取配置信息
 */
public class ConfigInfoRequest extends ApiRequest {

}
