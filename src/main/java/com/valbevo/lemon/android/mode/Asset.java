/*
 * Record of one held investment: order id, product name, purchase amount, start and expiry dates,
 * expected yearly rate and two totals. Every value is kept as a String, so any parsing into
 * numbers or dates happens in the callers.
 */
package com.valbevo.lemon.android.mode;

public class Asset extends Bean {
	private String order_id;
	private String name;
	private String purchase_amount;
	private String start_date;
	private String expected_year_rate;
	private String expire_date;
	/**
	 * Total asset and total money are separate strings, and no relation between them is computed
	 * here.
	 */
	private String total_asset;
	private String total_money;
	
	public String getPurchase_amount() {
		return purchase_amount;
	}


	public void setPurchase_amount(String purchase_amount) {
		this.purchase_amount = purchase_amount;
	}


	public String getStart_date() {
		return start_date;
	}


	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}


	public String getExpected_year_rate() {
		return expected_year_rate;
	}


	public void setExpected_year_rate(String expected_year_rate) {
		this.expected_year_rate = expected_year_rate;
	}


	/**
	 * The accessors use camel-case names while the field keeps order_id, so anything that matches
	 * on field names sees order_id.
	 */
	public String getOrderId() {
		return order_id;
	}


	public void setOrderId(String orderId) {
		this.order_id = orderId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setExpire_date(String expire_date) {
		this.expire_date = expire_date;
	}


	public String getExpire_date() {
		return expire_date;
	}

	public void setTotal_asset(String total_asset) {
		this.total_asset = total_asset;
	}


	public String getTotal_asset() {
		return total_asset;
	}


	public String getTotal_money() {
		return total_money;
	}


	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}
}
