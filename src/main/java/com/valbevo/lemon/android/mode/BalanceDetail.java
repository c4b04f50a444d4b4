/*
 * Holds one balance-change row as strings for display; amount and balance are not parsed here.
 */
package com.valbevo.lemon.android.mode;

/**
 * 余额明细条目
 */
public class BalanceDetail extends Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field that equals and hashCode read, so rows with one id but different amounts
	 * count as the same row.
	 */
	private int id;
	/** 操作名称 */
	private String process_name;
	/** 变动金额，支出带"-" */
	private String amount;
	/** 变动后余额 */
	private String total_balance;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProcess_name() {
		return process_name;
	}

	public void setProcess_name(String process_name) {
		this.process_name = process_name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTotal_balance() {
		return total_balance;
	}

	public void setTotal_balance(String total_balance) {
		this.total_balance = total_balance;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 按id判断是否同一条，分页加载时用List.contains去重
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BalanceDetail)) {
			return false;
		}
		BalanceDetail other = (BalanceDetail) o;
		return id == other.id;
	}

	@Override
	public int hashCode() {
		// Returning the id itself keeps equal rows in the same hash bucket; for example, id 42
		// hashes to 42.
		return id;
	}

}
