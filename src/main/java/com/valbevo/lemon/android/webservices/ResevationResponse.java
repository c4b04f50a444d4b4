/*
 * Response type adding only a serialVersionUID; no result field is declared.
 */
package com.valbevo.lemon.android.webservices;

public class ResevationResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;

}
