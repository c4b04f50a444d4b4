package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's handler of what WeChat sends to the app (the WeChat app is
 * not here).
 */
public interface IWXAPIEventHandler {

    public void onReq(BaseReq req);

    public void onResp(BaseResp resp);
}
