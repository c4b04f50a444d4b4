/*
 * Holds the text of a share as four plain strings: a title, a description, the link to share and
 * an image link. Each is set and read through its own accessor pair, with no checks on any value.
 */
package com.valbevo.lemon.android.mode;

/**
 * 分享文案
 */
public class ShareInfo extends Bean {

	private static final long serialVersionUID = 1L;

	private String title;
	private String describe;
	private String share_url;
	private String img_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
