package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's share request and its answer (the WeChat app is not here).
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Chat with a friend. */
        public static final int WXSceneSession = 0;
        /** Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
