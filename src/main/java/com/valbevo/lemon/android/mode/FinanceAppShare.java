/*
 * Carries the title, text, link, image and key of one share, plus the target type, all as set by
 * the caller with no checks.
 */
package com.valbevo.lemon.android.mode;

/**
 * 一次微信分享的内容
 */
public class FinanceAppShare extends Bean {

	private static final long serialVersionUID = 1L;

	private String shareContent;
	private String shareTitle;
	private String html_url;
	private String shareImg;
	private String shareKey;
	/** 1 朋友圈，2 好友 */
	private int type;

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getHtml_url() {
		return html_url;
	}

	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	/**
	 * Returns the raw target type. An object whose type was never set gives 0, which is neither of
	 * the two documented values.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
