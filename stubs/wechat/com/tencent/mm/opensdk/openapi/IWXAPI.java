package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's entry point (the WeChat app is not here).
 */
public interface IWXAPI {

    public boolean registerApp(String appId);

    public boolean sendReq(BaseReq req);

    /**
     * @return true when the intent carries an answer from WeChat, which then goes to the handler
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
