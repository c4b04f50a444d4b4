/*
 * Base type for caches; its only member is Result, a holder for one read value.
 */
package com.valbevo.lemon.android.utils.cache;

/**
 * 缓存基类，读取结果包在Result里
 */
public class Cache {

	/** 一次读取的结果，没有缓存时data为null */
	public static class Result<T> {

		private T data;

		public Result(T data) {
			this.data = data;
		}

		public T getData() {
			return data;
		}

	}

}
