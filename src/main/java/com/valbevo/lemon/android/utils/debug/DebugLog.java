/*
 * Writes debug-level log lines only in debug builds, formatting the message with the arguments
 * when any are given.
 */
package com.valbevo.lemon.android.utils.debug;

import android.util.Log;

import com.valbevo.lemon.android.BuildConfig;

/**
 * 调试日志，只在DEBUG版本输出
 */
public class DebugLog {

	/**
	 * 带参数时按String.format格式化
	 */
	public static void d(String tag, String msg, Object... args) {
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			if (args != null && args.length > 0) {
				msg = String.format(msg, args);
			}
			Log.d(tag, String.valueOf(msg));
		} catch (Exception e) {
			Log.d(tag, String.valueOf(msg));
		}
	}

}
