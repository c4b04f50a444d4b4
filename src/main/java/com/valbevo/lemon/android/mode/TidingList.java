/*
 * Wraps the list of Tiding notices returned by the server.
 */
package com.valbevo.lemon.android.mode;

import java.util.List;

public class TidingList extends Bean {
	private List<Tiding> notices;

	public List<Tiding> getNotices() {
		return notices;
	}

	public void setNotices(List<Tiding> notices) {
		this.notices = notices;
	}
	
}
