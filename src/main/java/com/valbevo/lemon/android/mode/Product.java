/*
 * Investment product details: id, name, rate, amounts, terms, dates, buy type, selling point and
 * an investment cap. Three Item lists carry the general, basic and detailed descriptions. Amounts,
 * rates and terms are Strings, id and max_investment are ints, and is_complete is a boolean.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

public class Product extends Bean {
	private int id;
	private String name;
	private String expected_year_rate;
	private String buy_num;
	private String min_buy_amount;
	private String invest_term;
	/**
	 * list, basic_desc and detail_list are separate Item lists, and each is replaced whole by its
	 * setter.
	 */
	private List<Item> list;
	/**
	 * isIs_complete below follows the bean naming rule for a boolean field called is_complete.
	 */
	private boolean is_complete;
	private List<Item> basic_desc;
	private String residual_amount;
	private String expire_date;
	private List<Item> detail_list;
	private String incremental_amount;
	/**
	 * Kept apart from invest_term. Both are Strings, and no link between them is kept here.
	 */
	private String invest_term_for_calculate;
	private String start_date;
	private String buy_type;
	private String selling_point;  //新手保障
	/**
	 * An int cap, unlike the String amounts; it is zero when never set.
	 */
	private int max_investment;  //最多投资
	
	public int getMax_investment() {
		return max_investment;
	}

	public void setMax_investment(int max_investment) {
		this.max_investment = max_investment;
	}

	public String getSelling_point() {
		return selling_point;
	}

	public void setSelling_point(String selling_point) {
		this.selling_point = selling_point;
	}

	public String getBuy_type() {
		return buy_type;
	}

	public void setBuy_type(String buy_type) {
		this.buy_type = buy_type;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getInvest_term_for_calculate() {
		return invest_term_for_calculate;
	}

	public void setInvest_term_for_calculate(String invest_term_for_calculate) {
		this.invest_term_for_calculate = invest_term_for_calculate;
	}

	public String getIncremental_amount() {
		return incremental_amount;
	}

	public void setIncremental_amount(String incremental_amount) {
		this.incremental_amount = incremental_amount;
	}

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
	
	public String getExpected_year_rate() {
		return expected_year_rate;
	}
	
	public void setExpected_year_rate(String expected_year_rate) {
		this.expected_year_rate = expected_year_rate;
	}
	
	public String getBuy_num() {
		return buy_num;
	}
	
	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}
	
	public String getMin_buy_amount() {
		return min_buy_amount;
	}
	
	public void setMin_buy_amount(String min_buy_amount) {
		this.min_buy_amount = min_buy_amount;
	}
	
	public String getInvest_term() {
		return invest_term;
	}
	
	public void setInvest_term(String invest_term) {
		this.invest_term = invest_term;
	}
	
	/**
	 * Returns the stored list reference, so edits a caller makes change this product.
	 */
	public List<Item> getList() {
		return list;
	}
	
	public void setList(List<Item> list) {
		this.list = list;
	}
	
	/**
	 * Returns false until set, since boolean fields start as false.
	 */
	public boolean isIs_complete() {
		return is_complete;
	}

	public void setIs_complete(boolean is_complete) {
		this.is_complete = is_complete;
	}

	public List<Item> getBasic_desc() {
		return basic_desc;
	}

	public void setBasic_desc(List<Item> basic_desc) {
		this.basic_desc = basic_desc;
	}

	/**
	 * residual_amount is text like the other amounts; nothing here checks it against
	 * min_buy_amount.
	 */
	public String getResidual_amount() {
		return residual_amount;
	}
	
	public String getExpire_date() {
		return expire_date;
	}

	public void setExpire_date(String expire_date) {
		this.expire_date = expire_date;
	}

	public void setResidual_amount(String residual_amount) {
		this.residual_amount = residual_amount;
	}

	public List<Item> getDetail_list() {
		return detail_list;
	}

	public void setDetail_list(List<Item> detail_list) {
		this.detail_list = detail_list;
	}
}
