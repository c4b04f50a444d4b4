/*
 * Groups the home screen's recommended product, banner list and notice. Each part is null until
 * its setter runs, and none depends on another.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 首页数据
 */
public class HomeMode extends Bean {

	private static final long serialVersionUID = 1L;

	/** 推荐产品 */
	private Product product;
	private List<Advertise> banner;
	/** 公告 */
	private Tiding notice;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public List<Advertise> getBanner() {
		return banner;
	}

	public void setBanner(List<Advertise> banner) {
		this.banner = banner;
	}

	public Tiding getNotice() {
		return notice;
	}

	public void setNotice(Tiding notice) {
		this.notice = notice;
	}

}
