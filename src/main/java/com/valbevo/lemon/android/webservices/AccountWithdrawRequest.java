/*
 * Request type with no members of its own, inheriting everything from ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

public class AccountWithdrawRequest extends ApiRequest {

}
