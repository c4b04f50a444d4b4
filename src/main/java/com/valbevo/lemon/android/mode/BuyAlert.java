/*
 * Holds the prompt lines and the agreement entries as two separate lists. Nothing here links a
 * line to an entry, and either list is null until set.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

/**
 * 购买提示：提示文字和协议列表
 */
public class BuyAlert extends Bean {

	private static final long serialVersionUID = 1L;

	private List<String> content;
	private List<Dictionary> dictionary;

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public List<Dictionary> getDictionary() {
		return dictionary;
	}

	public void setDictionary(List<Dictionary> dictionary) {
		this.dictionary = dictionary;
	}

}
