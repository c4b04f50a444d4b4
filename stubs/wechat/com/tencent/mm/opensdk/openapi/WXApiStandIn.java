package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for WeChat itself, behind the open SDK's IWXAPI (the WeChat app is not here).
 * sendReq keeps the request (getLastReq) and answers at once as WeChat does after a share: it
 * starts the app's &lt;package&gt;.wxapi.WXEntryActivity with the answer, which handleIntent then
 * hands to the activity's handler. The answer is ERR_OK unless setAnswerErrCode chose another.
 */
public class WXApiStandIn implements IWXAPI {

    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";

    private static BaseReq lastReq;
    private static int answerErrCode = BaseResp.ErrCode.ERR_OK;

    public static BaseReq getLastReq() {
        return lastReq;
    }

    public static void setAnswerErrCode(int errCode) {
        answerErrCode = errCode;
    }

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        Intent answer = new Intent();
        answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_ERR_CODE, answerErrCode);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
