/*
 * Request type with no fields or methods of its own beyond ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

public class BindBankCardConfirmRequest extends ApiRequest {

}
