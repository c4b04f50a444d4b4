/*
 * Describes one million-financial product by a String id, with a detail URL, a manager name and an
 * Item list.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 百万理财产品
 */
public class MillionFinancial extends Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * The String key of equals and hashCode, so two products that both lack an id count as equal.
	 */
	private String id;
	private String name;
	/** 详情页地址 */
	private String url;
	private String manager_name;
	private List<Item> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getManager_name() {
		return manager_name;
	}

	public void setManager_name(String manager_name) {
		this.manager_name = manager_name;
	}

	public List<Item> getList() {
		return list;
	}

	public void setList(List<Item> list) {
		this.list = list;
	}

	/**
	 * 按id判断是否同一条，分页加载时用List.contains去重
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MillionFinancial)) {
			return false;
		}
		MillionFinancial other = (MillionFinancial) o;
		// Null-safe: a null id equals only another null id, so no NullPointerException is thrown
		// here.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps the hashes of equal objects equal.
		return id == null ? 0 : id.hashCode();
	}

}
