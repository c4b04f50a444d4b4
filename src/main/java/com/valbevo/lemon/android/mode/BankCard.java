/*
 * Carries one bank card as plain strings with bare getters and setters. Nothing here checks, masks
 * or formats the card number, the ID number or the code.
 */
package com.valbevo.lemon.android.mode;

/**
 * 银行卡
 */
public class BankCard extends Bean {

	private static final long serialVersionUID = 1L;

	/** 卡号 */
	private String bank_card;
	private String bank_name;
	private String card_type;
	/** 持卡人 */
	private String customer_name;
	/** 身份证号，客户端填写后随请求带出 */
	private String idcard;
	/** 银行图标地址 */
	private String logo;
	/** 单笔限额 */
	private String single_limit;
	/** 单日限额 */
	private String day_limit;
	/** 短信验证码，客户端填写后随请求带出 */
	private String verifyCode;

	/**
	 * Returns the number whole, as stored, with no masking.
	 */
	public String getBank_card() {
		return bank_card;
	}

	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Limits stay as the server's text, so a caller that compares an amount with them must parse
	 * them itself.
	 */
	public String getSingle_limit() {
		return single_limit;
	}

	public void setSingle_limit(String single_limit) {
		this.single_limit = single_limit;
	}

	public String getDay_limit() {
		return day_limit;
	}

	public void setDay_limit(String day_limit) {
		this.day_limit = day_limit;
	}

	/**
	 * Holds only what the setter put in; it is null until setVerifyCode is called.
	 */
	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
