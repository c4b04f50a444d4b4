/*
 * Built only through its two constructors, as there are no setters. The two-argument constructor
 * leaves value null, and id is whatever the caller passes.
 */
package com.valbevo.lemon.android.mode;

/**
 * 分类：名称、可选的取值和编号，由资源数组或映射在本地生成
 */
public class FinanceAppCategory extends Bean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private int id;

	public FinanceAppCategory(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public FinanceAppCategory(String name, String value, int id) {
		this.name = name;
		this.value = value;
		this.id = id;
	}

}
