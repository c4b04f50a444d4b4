/*
 * Wraps the Item list of a balance entry; the list is null until setList is called.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 余额明细详情
 */
public class BalanceDetailItem extends Bean {

	private static final long serialVersionUID = 1L;

	private List<Item> list;

	public List<Item> getList() {
		return list;
	}

	public void setList(List<Item> list) {
		this.list = list;
	}

}
