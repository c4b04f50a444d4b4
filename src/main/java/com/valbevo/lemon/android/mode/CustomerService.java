/*
 * Holds three contact strings (hot line, WeChat and microblog) with no checks. Any of them may be
 * null until set, and each is returned as given.
 */
package com.valbevo.lemon.android.mode;

/**
 * 客服信息
 */
public class CustomerService extends Bean {

	private static final long serialVersionUID = 1L;

	private String hot_line;
	private String wechat;
	private String microblog;

	public String getHot_line() {
		return hot_line;
	}

	public void setHot_line(String hot_line) {
		this.hot_line = hot_line;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getMicroblog() {
		return microblog;
	}

	public void setMicroblog(String microblog) {
		this.microblog = microblog;
	}

}
