package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's request base (the WeChat app is not here).
 */
public abstract class BaseReq {

    /** Echoed back in the answer's transaction. */
    public String transaction;
}
