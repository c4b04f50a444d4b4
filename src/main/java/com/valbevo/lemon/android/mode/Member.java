/*
 * Profile of a logged-in customer from the server: identity, money figures, verification flags,
 * bound bank cards, token data, key strings and invite details. Money amounts are Strings and
 * flags and counts are ints. equals is decided by hashCode alone.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

public class Member extends Bean {
	private int customer_id;
	private String customer_name;
	private String mobile;
	private String avatar;
	private String total_money;  //可用余额
	private String customer_money;  //个人消费余额
	private String frozen_money;  //冻结资金
	private String yesterday_profit;  //昨日收益
	private String total_profit;  //累计收益
	private String idcard_num;
	private int is_exist;//身份证存在验证   
	private int is_set_trade_password;  //是否设置支付密码
	private int validate;  //身份证是否已认证
	/**
	 * May be null when never set; the getter returns this list reference itself.
	 */
	private List<BankCard> bind_bank_card; //绑定银行卡
	private int todaySurplusNum;
	private String bonusCount;
	/**
	 * access_token travels with current_time and expires_in, both ints; nothing here computes an
	 * expiry from them.
	 */
	private String access_token;
	private int current_time;
	private int expires_in;
	/**
	 * Both key strings are stored and returned as given; no encoding or check is applied.
	 */
	private String user_private_key;
	private String lemon_public_key;
	private int isNewUser;
	private ShareInfo share_info;
	private String invite_url;
	private String invite_code;
	private int isNewBouns;
	
	/**
	 * Counts another object as equal when it is a Member with the same hashCode, so what equals
	 * accepts follows directly from hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof Member) && (this.hashCode() == o.hashCode());
	}
	
	/**
	 * isNewUser, isNewBouns and the other int flags are returned raw; the class gives them no
	 * meaning.
	 */
	public int getIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(int isNewUser) {
		this.isNewUser = isNewUser;
	}

	public String getInvite_url() {
		return invite_url;
	}

	public void setInvite_url(String invite_url) {
		this.invite_url = invite_url;
	}

	/**
	 * Returns the stored ShareInfo reference, not a copy.
	 */
	public ShareInfo getShare_info() {
		return share_info;
	}

	public void setShare_info(ShareInfo share_info) {
		this.share_info = share_info;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public int getCustomer_id() {
		return customer_id;
	}
	
	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	
	public String getCustomer_name() {
		return customer_name;
	}
	
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * Plain int flag named after the server field; no mapping to true or false is done here.
	 */
	public int getIs_set_trade_password() {
		return is_set_trade_password;
	}

	public void setIs_set_trade_password(int is_set_trade_password) {
		this.is_set_trade_password = is_set_trade_password;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getCustomer_money() {
		return customer_money;
	}

	public void setCustomer_money(String customer_money) {
		this.customer_money = customer_money;
	}

	public String getFrozen_money() {
		return frozen_money;
	}

	public void setFrozen_money(String frozen_money) {
		this.frozen_money = frozen_money;
	}

	public String getYesterday_profit() {
		return yesterday_profit;
	}

	public void setYesterday_profit(String yesterday_profit) {
		this.yesterday_profit = yesterday_profit;
	}

	public String getTotal_profit() {
		return total_profit;
	}

	public void setTotal_profit(String total_profit) {
		this.total_profit = total_profit;
	}

	public int getIs_exist() {
		return is_exist;
	}

	public void setIs_exist(int is_exist) {
		this.is_exist = is_exist;
	}

	public List<BankCard> getBind_bank_card() {
		return bind_bank_card;
	}

	public void setBind_bank_card(List<BankCard> bind_bank_card) {
		this.bind_bank_card = bind_bank_card;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	/**
	 * The id card number is kept as a String, so no characters are lost to number parsing.
	 */
	public String getIdcard_num() {
		return idcard_num;
	}

	public void setIdcard_num(String idcard_num) {
		this.idcard_num = idcard_num;
	}

	/**
	 * todaySurplusNum is an int count while bonusCount is a String, as the fields declare.
	 */
	public int getTodaySurplusNum() {
		return todaySurplusNum;
	}

	public void setTodaySurplusNum(int todaySurplusNum) {
		this.todaySurplusNum = todaySurplusNum;
	}

	public String getBonusCount() {
		return bonusCount;
	}

	public void setBonusCount(String bonusCount) {
		this.bonusCount = bonusCount;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getIsNewBouns() {
		return isNewBouns;
	}

	public void setIsNewBouns(int isNewBouns) {
		this.isNewBouns = isNewBouns;
	}

	public String getLemon_public_key() {
		return lemon_public_key;
	}

	public void setLemon_public_key(String lemon_public_key) {
		this.lemon_public_key = lemon_public_key;
	}

	public String getUser_private_key() {
		return user_private_key;
	}

	public void setUser_private_key(String user_private_key) {
		this.user_private_key = user_private_key;
	}

	public int getExpires_in() {
		return expires_in;
	}

	/**
	 * Stores expires_in as given; its unit is not fixed by this class.
	 */
	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public int getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(int current_time) {
		this.current_time = current_time;
	}
}
