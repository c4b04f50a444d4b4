/*
 * Balance page data: a list of BalanceDetail entries plus a map of process types used as filters.
 * Each setter replaces its value whole.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;
import java.util.Map;

public class BalanceList extends Bean {
	private List<BalanceDetail> account_list;  //操作条目列表
	private Map<String,String> process_type;  //过滤器列表

	public Map<String,String> getProcess_type() {
		return process_type;
	}


	public void setProcess_type(Map<String,String> process_type) {
		this.process_type = process_type;
	}


	public List<BalanceDetail> getAccount_list() {
		return account_list;
	}


	public void setAccount_list(List<BalanceDetail> account_list) {
		this.account_list = account_list;
	}
	
	
	
	
}
