/*
 * Holds version information for an update check: the version string, the package URL, a
 * description and two int flags documented at their fields. The accessors store and return values
 * unchanged.
 */
package com.valbevo.lemon.android.mode;

/**
 * 版本信息
 */
public class Version extends Bean {

	private static final long serialVersionUID = 1L;

	private String version;
	/** 安装包地址 */
	private String url;
	private String description;
	/** 1 有新版本 */
	private int is_update;
	/** 1 强制更新 */
	private int force_update;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the raw int flag, and no boolean helper is given, so callers compare it with 1
	 * themselves.
	 */
	public int getIs_update() {
		return is_update;
	}

	public void setIs_update(int is_update) {
		this.is_update = is_update;
	}

	public int getForce_update() {
		return force_update;
	}

	public void setForce_update(int force_update) {
		this.force_update = force_update;
	}

}
