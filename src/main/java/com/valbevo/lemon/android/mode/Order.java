/*
 * Holds one order. Equality and hashing use only the long id, while money and date stay as server
 * text.
 */
package com.valbevo.lemon.android.mode;

/**
 * 订单
 */
public class Order extends Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * A long rather than an int, so hashCode has to fold it into 32 bits.
	 */
	private long id;
	private String name;
	private String money;
	private String buy_date;
	private String status_desc;
	private String order_sn;
	/** 0 处理中，1 成功，2、3 失败 */
	private int order_status;
	private String msg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBuy_date() {
		return buy_date;
	}

	public void setBuy_date(String buy_date) {
		this.buy_date = buy_date;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	/**
	 * Returns the raw status. A field that is never set reads 0, the same value as an order still
	 * in progress.
	 */
	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 按id判断是否同一条，分页加载时用List.contains去重
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Order)) {
			return false;
		}
		Order other = (Order) o;
		return id == other.id;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves as Long.hashCode does: id 0x100000001 gives 0x100000001 ^
		// 0x1 = 0x100000000, which casts to int 0.
		return (int) (id ^ (id >>> 32));
	}

}
