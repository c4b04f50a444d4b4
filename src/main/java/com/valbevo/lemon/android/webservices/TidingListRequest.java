package com.valbevo.lemon.android.webservices;

/**
 * 平台公告列表
 */
public class TidingListRequest extends ApiRequest {

}
