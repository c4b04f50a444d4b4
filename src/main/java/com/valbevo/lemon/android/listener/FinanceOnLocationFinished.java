/*
 * Handles a finished location fix by saving the city to shared preferences when it differs from
 * the last saved one. A fix is dropped when it is null or when either coordinate equals
 * Double.MIN_VALUE. Otherwise the stored region is compared by city name, and on a change the
 * coordinates, the city name and the id DBManager finds for that name are written back.
 */
package com.valbevo.lemon.android.listener;

import com.baidu.location.BDLocation;
import com.valbevo.lemon.android.mode.FinanceAppRegion;
import com.valbevo.lemon.android.utils.LocationManagerV2;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.database.DBManager;

/**
 * 定位服务回调接口
 * FinanceOnLocationFinished
 */
public class FinanceOnLocationFinished implements LocationManagerV2.OnLocateFinishedListener {

	@Override
	public void onLocateFinished(BDLocation location) {
		if(location == null){
			return;
		}
		if(location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE){
			return;
		}
		// A null result counts as no earlier record and forces a save, even when the fix has no
		// city name.
		FinanceAppRegion lastLocationRegion = SharedPreferencesUtils.getLastRequestCity(1);
		boolean saveRegion = false;
		// 无上次记录，或定位到的城市与上次记录不同时才保存
		if(lastLocationRegion == null || (location.getCity() != null && !location.getCity().equals(lastLocationRegion.getLocationCityName()))){
			saveRegion = true;
		}
		if(saveRegion){
			SharedPreferencesUtils.setLastRequestLatitude(location.getLatitude());
			SharedPreferencesUtils.setLastRequestLongitude(location.getLongitude());
			FinanceAppRegion region = new FinanceAppRegion();
			region.setLocationCityName(location.getCity());
			DBManager database = new DBManager();
			// The id comes from a fresh DBManager lookup by the same city name that was just set
			// on the region.
			region.setLocationCityId(database.getLocationIdByName(location.getCity()));
			SharedPreferencesUtils.setLastRequestCity(region);
		}
	}

}
