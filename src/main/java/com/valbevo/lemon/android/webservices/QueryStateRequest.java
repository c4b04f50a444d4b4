package com.valbevo.lemon.android.webservices;

/**
 * 查询账户状态
 */
public class QueryStateRequest extends ApiRequest {

}
