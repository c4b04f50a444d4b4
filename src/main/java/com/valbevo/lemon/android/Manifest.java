/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.valbevo.lemon.android;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.valbevo.lemon.android.permission.JPUSH_MESSAGE";
	}
}
