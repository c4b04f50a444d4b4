package com.valbevo.lemon.android.webservices;

/**
 * 百万理财排行
 */
public class MillionFinancialRequest extends ApiRequest {

}
