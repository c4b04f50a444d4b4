/*
 * Plain holder for a code string and a name string, read and written through accessors with no
 * checks.
 */
package com.valbevo.lemon.android.utils.database;

/**
 * 地区列表的一项：地区编号和名称
 */
public class DBListItem {

	private String pcode;
	private String name;

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
