/*
 * Keeps a located city's id and name as set. An unset id reads 0 and an unset name reads null, and
 * nothing here ties the two together.
 */
package com.valbevo.lemon.android.mode;

/**
 * 定位城市
 */
public class FinanceAppRegion extends Bean {

	private static final long serialVersionUID = 1L;

	private int locationCityId;
	private String locationCityName;

	public int getLocationCityId() {
		return locationCityId;
	}

	public void setLocationCityId(int locationCityId) {
		this.locationCityId = locationCityId;
	}

	public String getLocationCityName() {
		return locationCityName;
	}

	public void setLocationCityName(String locationCityName) {
		this.locationCityName = locationCityName;
	}

}
