/*
 * One transaction record: order id, a numeric status with its display name, and a list of Item
 * rows.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

public class TranscationDetailItem extends Bean {
	private String order_id;
	/**
	 * The numeric status and its name are set separately; nothing keeps them in step.
	 */
	private int record_status;
	private String record_status_name;
	private List<Item> list;
	
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getRecord_status() {
		return record_status;
	}

	public void setRecord_status(int record_status) {
		this.record_status = record_status;
	}

	public String getRecord_status_name() {
		return record_status_name;
	}

	public void setRecord_status_name(String record_status_name) {
		this.record_status_name = record_status_name;
	}

	public List<Item> getList() {
		return list;
	}
	
	public void setList(List<Item> list) {
		this.list = list;
	}

}
