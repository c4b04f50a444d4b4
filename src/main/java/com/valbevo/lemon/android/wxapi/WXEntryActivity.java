/*
 * Runs in two roles. Started by the app, onCreate reads the FinanceAppShare extra. It fetches the
 * share image with ImageLoader when there is one, then sendShare builds a web-page message and
 * hands it to the WeChat API. Started or re-entered by WeChat, handleIntent routes the callback to
 * onResp. onResp maps the error code to a toast string and logs an analytics event named by
 * shareKey on success. It then always finishes the activity. shareKey is set in the first role and
 * read in the second.
 */
package com.valbevo.lemon.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.FinanceAppShare;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.StringUtils;

/**
 * 微信分享：把 extra "share" 中的网页分享发给微信，并处理微信回来的结果。
 * WeChat answers to this same instance (onNewIntent, launchMode singleTop), so shareKey is still
 * known when the answer comes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Thumbnails are scaled to exactly this width and height, so non-square images are stretched
     * rather than cropped.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;
    private String shareKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API must be created and registered before handleIntent or sendReq can be used, in
        // both roles.
        api = WXAPIFactory.createWXAPI(this, Const.WinXin_APP_ID, false);
        api.registerApp(Const.WinXin_APP_ID);
        // When the intent is a WeChat callback, handleIntent dispatches it to onResp. The share
        // path below is then skipped, and shareKey stays null in this case.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        final FinanceAppShare share = (FinanceAppShare) getIntent().getSerializableExtra("share");
        // Without a share extra there is nothing to send, so the activity closes at once.
        if (share == null) {
            finish();
            return;
        }
        shareKey = share.getShareKey();
        if (StringUtils.isEmptyString(share.getShareImg())) {
            sendShare(share, null);
        } else {
            // 缩略图下载完成（或失败）后再发送
            ImageLoader.getInstance().loadImage(share.getShareImg(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sendShare(share, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    sendShare(share, null);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the callback intent, not the share request
        // that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * type 1 shares to Moments, any other type to a friend.
     */
    private void sendShare(FinanceAppShare share, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getHtml_url();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getShareTitle();
        msg.description = share.getShareContent();
        if (thumb != null) {
            // Without a thumbnail the message goes out with only title, description and link.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string gives each send a distinct tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = share.getType() == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int result;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            // Only a successful share is counted, under the key of the share that was sent.
            MobclickAgent.onEvent(this, shareKey);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        // Any other code, such as a failed send, falls back to the unknown-result string.
        default:
            result = R.string.errcode_unknown;
            break;
        }
        CustormToast.showToast(result);
        // Every outcome, including cancel and denial, closes the activity after the toast.
        finish();
    }
}
