/*
 * Response type declaring only a serialVersionUID and no result field.
 */
package com.valbevo.lemon.android.webservices;

public class SMSVerifyCodeResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

}
