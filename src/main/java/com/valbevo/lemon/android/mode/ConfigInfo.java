/*
 * App-wide configuration from the server. It holds agreement and help page URLs, the start image,
 * share, version, customer service and buy-alert sub-objects, a set of tags, a download URL and
 * two integer values. Sub-objects are held and returned by reference.
 */
package com.valbevo.lemon.android.mode;

import java.util.HashSet;

public class ConfigInfo extends Bean {
	private String register_agreement_url;
	private String buy_agreement_url;
	private String card_agreement_url;
	private String loan_agreement_url;
	private String app_start_image;
	private String summary_lemon_url;
	private String help_url;
	private String take_out_url;
	private String buy_alert_url;
	private ShareInfo share_info;
	private Version version_info;
	private CustomerService customer_sevice;
	/**
	 * A HashSet, so duplicate tags collapse into one and their order is not kept.
	 */
	private HashSet<String> tag;
	private BuyAlert buy_alert;
	private String download_url;
	/**
	 * lastTime and isNewNotice are plain ints; no unit or flag meaning is applied here.
	 */
	private int lastTime;
	private int isNewNotice;
	
	/**
	 * buy_alert holds the alert object, while buy_alert_url holds a separate address string.
	 */
	public BuyAlert getBuy_alert() {
		return buy_alert;
	}

	public void setBuy_alert(BuyAlert buy_alert) {
		this.buy_alert = buy_alert;
	}

	public String getBuy_alert_url() {
		return buy_alert_url;
	}

	public void setBuy_alert_url(String buy_alert_url) {
		this.buy_alert_url = buy_alert_url;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	/**
	 * These accessor names drop the underscore of share_info, unlike most accessors in this class.
	 */
	public ShareInfo getShareInfo() {
		return share_info;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.share_info = shareInfo;
	}

	public Version getVersion_info() {
		return version_info;
	}

	public void setVersion_info(Version version_info) {
		this.version_info = version_info;
	}

	public String getApp_start_image() {
		return app_start_image;
	}

	public void setApp_start_image(String app_start_image) {
		this.app_start_image = app_start_image;
	}

	public String getRegister_agreement_url() {
		return register_agreement_url;
	}

	public void setRegister_agreement_url(String register_agreement_url) {
		this.register_agreement_url = register_agreement_url;
	}

	public String getBuy_agreement_url() {
		return buy_agreement_url;
	}

	public void setBuy_agreement_url(String buy_agreement_url) {
		this.buy_agreement_url = buy_agreement_url;
	}

	public String getCard_agreement_url() {
		return card_agreement_url;
	}

	public void setCard_agreement_url(String card_agreement_url) {
		this.card_agreement_url = card_agreement_url;
	}

	public String getLoan_agreement_url() {
		return loan_agreement_url;
	}

	public void setLoan_agreement_url(String loan_agreement_url) {
		this.loan_agreement_url = loan_agreement_url;
	}

	public String getSummary_lemon_url() {
		return summary_lemon_url;
	}

	public void setSummary_lemon_url(String summary_lemon_url) {
		this.summary_lemon_url = summary_lemon_url;
	}

	/**
	 * These accessor names follow the field spelling customer_sevice exactly.
	 */
	public CustomerService getCustomer_sevice() {
		return customer_sevice;
	}

	public void setCustomer_sevice(CustomerService customer_sevice) {
		this.customer_sevice = customer_sevice;
	}

	public String getTake_out_url() {
		return take_out_url;
	}

	public void setTake_out_url(String take_out_url) {
		this.take_out_url = take_out_url;
	}

	/**
	 * Returns the stored set itself, so changes a caller makes show up in this object.
	 */
	public HashSet<String> getTag() {
		return tag;
	}

	/**
	 * Replaces the whole set; passing null leaves tag null.
	 */
	public void setTag(HashSet<String> tag) {
		this.tag = tag;
	}

	public String getHelp_url() {
		return help_url;
	}

	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}

	public int getLastTime() {
		return lastTime;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public int getIsNewNotice() {
		return isNewNotice;
	}

	public void setIsNewNotice(int isNewNotice) {
		this.isNewNotice = isNewNotice;
	}
}
