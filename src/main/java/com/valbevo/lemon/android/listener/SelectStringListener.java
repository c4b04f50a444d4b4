/*
 * Callback that passes back the string a user picked, along with the Dialog it was picked from.
 */
package com.valbevo.lemon.android.listener;

import android.app.Dialog;

/**
 * 字符串选择器接口
 * SelectStringListener
 */
public interface SelectStringListener {
	public void selectStr(String str,Dialog mDialog);
}
