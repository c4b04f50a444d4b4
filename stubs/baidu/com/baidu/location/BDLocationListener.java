package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the positioning service is not here).
 */
public interface BDLocationListener {

    public void onReceiveLocation(BDLocation location);

    public void onReceivePoi(BDLocation poiLocation);
}
