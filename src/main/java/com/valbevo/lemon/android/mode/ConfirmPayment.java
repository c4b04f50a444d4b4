package com.valbevo.lemon.android.mode;

/**
 * 支付确认接口
 * 
 */
public class ConfirmPayment extends Bean {

}
