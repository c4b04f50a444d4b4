/*
 * Holds one value, description, link and icon URL as strings. All four are independent and null
 * until set, with no parsing or checks.
 */
package com.valbevo.lemon.android.mode;

/**
 * 一条描述项
 */
public class Item extends Bean {

	private static final long serialVersionUID = 1L;

	private String value;
	private String desc;
	private String url;
	/** 图标地址 */
	private String icon;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
