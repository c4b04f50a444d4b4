/*
 * Describes one coupon. Money fields stay as strings and the two flags are ints, so a flag that is
 * never set reads 0.
 */
package com.valbevo.lemon.android.mode;

/**
 * 优惠券
 */
public class Coupon extends Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * The sole key of equals and hashCode, so a refreshed copy of a coupon with new fields still
	 * matches the old one in a list.
	 */
	private int id;
	private String name;
	private String amount;
	/** 满多少可用 */
	private String limit_amount;
	/** 1 已使用 */
	private int is_use;
	/** 1 可用 */
	private int available;
	private String description;
	private String start_time;
	private String end_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Face value as text; compare it with limit_amount only after parsing both.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getLimit_amount() {
		return limit_amount;
	}

	public void setLimit_amount(String limit_amount) {
		this.limit_amount = limit_amount;
	}

	/**
	 * Returns the raw flag with no mapping. A field that is never set reads 0, which is not the
	 * used value 1.
	 */
	public int getIs_use() {
		return is_use;
	}

	public void setIs_use(int is_use) {
		this.is_use = is_use;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * 按id判断是否同一条，分页加载时用List.contains去重
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Coupon)) {
			return false;
		}
		Coupon other = (Coupon) o;
		return id == other.id;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which matches equals: id 7 hashes to 7.
		return id;
	}

}
