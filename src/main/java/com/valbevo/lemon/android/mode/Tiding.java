/*
 * Holds one notice: an int id, a title, the content and the creation time kept as a string.
 * Equality and the hash code look only at the id, so two notices with the same id count as equal
 * whatever their text.
 */
package com.valbevo.lemon.android.mode;

/**
 * 公告
 */
public class Tiding extends Bean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private String created_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	/**
	 * 按id判断是否同一条，分页加载时用List.contains去重
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Tiding)) {
			return false;
		}
		Tiding other = (Tiding) o;
		return id == other.id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps the hash in step with equals, because equal ids always give equal
		// hashes.
		return id;
	}

}
