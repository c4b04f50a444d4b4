/*
 * Stores response text on disk as one UTF-8 file per key, in the api folder of the cache
 * directory, through a lazily created shared instance. A write overwrites the file. Read and write
 * failures are only printed.
 */
package com.valbevo.lemon.android.utils.cache;

import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.Md5;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 接口返回内容的磁盘缓存：每个键一个文件，放在应用的缓存目录下，文件名为键的MD5
 */
public class ApiCache extends Cache {

	private static ApiCache apiCache = null;

	private ApiCache() {
	}

	/**
	 * Synchronized so that two threads calling this first at the same moment still get a single
	 * instance.
	 */
	public static synchronized ApiCache getInstance() {
		if (null == apiCache) {
			apiCache = new ApiCache();
		}
		return apiCache;
	}

	private File getFile(String key) {
		File dir = new File(GlobalUtils.getApplicationContext().getCacheDir(), "api");
		// Hashing gives every key a fixed 32-character file name, whatever characters the key
		// holds.
		return new File(dir, Md5.encode(key));
	}

	/** 保存（覆盖）返回内容 */
	public void putOnDisk(String key, String data) {
		try {
			// FileUtils creates missing parent folders, so the api folder does not need to exist
			// first.
			FileUtils.writeStringToFile(getFile(key), data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取返回内容，从不返回null；没有缓存时data为null */
	public Cache.Result<String> getFromDisk(String key) {
		String data = null;
		try {
			File file = getFile(key);
			if (file.exists()) {
				data = FileUtils.readFileToString(file, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Cache.Result<String>(data);
	}

}
