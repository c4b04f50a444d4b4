package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options. The stand-in client reads the position
 * Android already knows, so none of these change its answer.
 */
public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setAddrType(String addrType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disableCache) {
    }
}
