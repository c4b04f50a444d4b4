/*
 * Request type with an empty body, relying entirely on ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

public class ForgetPasswordRequest extends ApiRequest {

}
