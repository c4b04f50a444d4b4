/*
 * Fetches the app configuration and update information and keeps the latest copy both here and in
 * MemoryCache. sendGetConfigInfoRequest sends the app version, the last update time of the cached
 * config and the member id. onSuccess stores a non-null ConfigInfo, derives the new-version and
 * forced-update flags from its version info and notifies the ActivityListener, while a null
 * ConfigInfo is reported as a failure.
 */
package com.valbevo.lemon.android.service;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.Version;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.ConfigInfoRequest;
import com.valbevo.lemon.android.webservices.ConfigInfoResponse;

import java.util.Map;
import java.util.TreeMap;

public class ConfigInfoCtr implements ApiRequestListener {

    public static final String kConfigInfoRequestTag = "kConfigInfoRequestTag";

    private ActivityListener ctxListener;

    private ConfigInfo configInfo;

    private boolean isHaveNewVersion;
    private boolean isForceUpdate;
    private Version version;

    public ConfigInfoCtr(ActivityListener ctxListener) {
        this.ctxListener = ctxListener;
    }

    public void sendGetConfigInfoRequest() {
        ConfigInfoRequest configInfoRequest = new ConfigInfoRequest();
        configInfoRequest.setRequestTag(kConfigInfoRequestTag);
        Map<String, Object> param = new TreeMap<String, Object>();
        param.put("version", GlobalUtils.getVersionName());
        // With no cached config the time sent is 0; after a successful reply it is the time from
        // the stored ConfigInfo, since onSuccess writes it to MemoryCache.
        param.put("last_update_time", MemoryCache.getInstance().getConfigInfo() == null ? 0 : MemoryCache.getInstance().getConfigInfo().getLastTime());
        // The member id is sent as a string.
        param.put("customer_id", String.valueOf(MemoryCache.getInstance().getCurrentMemeberId()));
        ConnectionUtil.getInstance().requestUrl(configInfoRequest, this,
                param);
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public void onSuccess(ApiResponse result, ApiRequest request, String content) {

        // Any other tag skips straight to the success notice without touching the stored fields.
        if (StringUtils.isEqual(request.getRequestTag(), kConfigInfoRequestTag)) {

            ConfigInfoResponse response = (ConfigInfoResponse) result;

            ConfigInfo configInfo = response.getResult();

            if (configInfo != null) {
                this.configInfo = configInfo;
                // Written to MemoryCache so the next request's last_update_time comes from this
                // reply.
                MemoryCache.getInstance().setConfigInfo(configInfo);

                version = configInfo.getVersion_info();
                // Each response sets both flags afresh, so a later one with 0 or with no version
                // clears them.
                isHaveNewVersion = false;
                isForceUpdate = false;
                if (null != version) {
                    // Only the value 1 sets a flag; 0, 2 or any other value leaves it false.
                    if (version.getIs_update() == 1) {
                        isHaveNewVersion = true;
                    }

                    if (version.getForce_update() == 1) {
                        isForceUpdate = true;
                    }
                }
            } else {
                // A null result keeps the previous config, version and flags, and the success
                // notice below is skipped.
                ctxListener.onAPIDataFailure(result,"",request.getRequestTag());
                return;
            }

        }
        ctxListener.onAPIDataSuccess(request.getRequestTag());
    }

    @Override
    public void onFailure(ApiResponse result, ApiRequest request, String error) {
        ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
    }

    public boolean isHaveNewVersion() {
        return isHaveNewVersion;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }
}
