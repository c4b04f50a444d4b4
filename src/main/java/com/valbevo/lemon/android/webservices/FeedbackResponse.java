/*
 * Response type adding only a fixed serialVersionUID; it carries no result field.
 */
package com.valbevo.lemon.android.webservices;

public class FeedbackResponse extends ApiResponse {
    private static final long serialVersionUID = 1L;

}
