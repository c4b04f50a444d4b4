/*
 * Request type with an empty body, extending ApiRequest unchanged.
 */
package com.valbevo.lemon.android.webservices;

public class LogoutRequest extends ApiRequest {

}
