/*
 * Orders keys by String.compareTo, so "B" sorts before "a", and a null key throws.
 */
package com.valbevo.lemon.android.listener;

import java.util.Comparator;

/**
 * 参数按键名升序排列，签名时服务端按同样顺序拼接
 */
public class MapKeyComparator implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		return str1.compareTo(str2);
	}

}
