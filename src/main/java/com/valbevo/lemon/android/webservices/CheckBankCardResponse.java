/*
 * Response type carrying a BankCard result via accessors, plus a fixed serialVersionUID; the
 * result starts null.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.BankCard;

public class CheckBankCardResponse extends ApiResponse {

	private static final long serialVersionUID = 1L;
	private BankCard result;

	public BankCard getResult() {
		return result;
	}

	public void setResult(BankCard result) {
		this.result = result;
	}

}
