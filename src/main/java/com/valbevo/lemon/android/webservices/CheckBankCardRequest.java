/*
 * Request type inheriting all behavior from ApiRequest and declaring nothing more.
 */
package com.valbevo.lemon.android.webservices;

public class CheckBankCardRequest extends ApiRequest {

}
