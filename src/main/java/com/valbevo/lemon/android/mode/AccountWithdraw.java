/*
 * Withdrawal result: its id, an integer status, a message and the arrival date as text.
 */
package com.valbevo.lemon.android.mode;

public class AccountWithdraw extends Bean {
	private int withdraw_id;
	/**
	 * Plain integer status; no values are checked or mapped in this class.
	 */
	private int status;
	private String msg;
	private String arrivalDate;
	
	public int getWithdraw_id() {
		return withdraw_id;
	}
	public void setWithdraw_id(int withdraw_id) {
		this.withdraw_id = withdraw_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getArrivalDate() {
		return arrivalDate;
	}
	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
