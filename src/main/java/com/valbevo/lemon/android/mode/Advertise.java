/*
 * Banner advertisement record holding a title, the link the banner points to and its image
 * address.
 */
package com.valbevo.lemon.android.mode;

public class Advertise extends Bean {
	/**
	 * Fixed serial version, so Java serialization does not compute one from the shape of the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String banner_href;
	private String image_url;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBanner_href() {
		return banner_href;
	}
	public void setBanner_href(String banner_href) {
		this.banner_href = banner_href;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	
}
