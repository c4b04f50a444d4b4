/*
 * Pairs an agreement name with its page URL; both are plain strings, stored and returned
 * unchanged.
 */
package com.valbevo.lemon.android.mode;

/**
 * 协议名称（含《》）和地址
 */
public class Dictionary extends Bean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
