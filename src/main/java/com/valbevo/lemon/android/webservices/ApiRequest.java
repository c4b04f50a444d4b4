/*
 * Serializable base for the API request types. It holds a caller-set request tag and device,
 * platform, app-version, customer and location fields, each filled through its own setter. It also
 * derives a cache key from the concrete class.
 */
package com.valbevo.lemon.android.webservices;

import java.io.Serializable;

/**
 * 请求基类。参数放在调用方的TreeMap里，这里只有请求标记和缓存用的对象键。
 */
public abstract class ApiRequest implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized requests readable across compatible edits to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until setRequestTag is called.
     */
    private String requestTag;
    private int city_id;
    private String device_id;
    private String platform;
    private String platform_version;
    private String app_version;
    private int id_customer;
    private double latitude;
    private double longitude;

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * 缓存键的一部分，每个请求类一个，子类可以追加自己的区分部分
     */
    public String getObjectKey() {
        // getSimpleName gives the bare name of the subclass, for example "ProductsRequest". Every
        // instance of one subclass therefore shares this key unless the subclass overrides the
        // method.
        return getClass().getSimpleName();
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setId_customer(int id_customer) {
        this.id_customer = id_customer;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
