/*
 * Holds one purchased product's id, name and Item list. Nothing here checks that the list is
 * non-empty, so a null or empty list reaches callers as it is.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 已购资产详情，list第一项是金额
 */
public class PurchasedAssetDetail extends Bean {

	private static final long serialVersionUID = 1L;

	private int product_id;
	private String product_name;
	private List<Item> list;

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public List<Item> getList() {
		return list;
	}

	public void setList(List<Item> list) {
		this.list = list;
	}

}
