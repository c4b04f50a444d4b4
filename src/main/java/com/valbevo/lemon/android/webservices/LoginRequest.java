/*
 * Request type that declares nothing itself and inherits everything from ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

public class LoginRequest extends ApiRequest {

}
