/*
 * No fields of its own; it inherits everything from ApiRequest.
 */
package com.valbevo.lemon.android.webservices;

/**
 * 意见反馈
 */
public class FeedbackRequest extends ApiRequest {

    private static final long serialVersionUID = 1L;

}
