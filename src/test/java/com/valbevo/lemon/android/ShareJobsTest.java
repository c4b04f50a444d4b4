package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;
import com.valbevo.lemon.android.activity.InvateFriendsWebViewActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends and sharing to WeChat (jobs.md §11: T7, T8). */
public class ShareJobsTest extends JobTest {

    /** T7: the invite row opens the member's invite page; its share link opens the share sheet, other links load in place. */
    @Test
    public void invitePageOpensTheShareSheetFromItsShareLink() {
        InvateFriendsWebViewActivity invite = openInvite("13950000011");
        assertEquals("邀请好友", text(invite, R.id.titleNameTvId));
        WebView page = invite.findViewById(R.id.webView);
        assertEquals(MemoryCache.getInstance().getCurrentMember().getInvite_url(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "page/invite"));
        tapLink(invite, server.baseUrl() + "page/help");
        assertEquals(server.baseUrl() + "page/help", shadowOf(page).getLastLoadedUrl());
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.shareToFriends));
        Dialog sheet = tapLink(invite, "lemon99://share");
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.shareToFriends).isShown() && sheet.findViewById(R.id.shareToCycle).isShown());
    }

    /** T8: a share to a WeChat friend reaches WeChat with the member's share title, text and link, and its answer is shown. */
    @Test
    public void shareToAFriendReachesWeChatAndItsAnswerIsShown() {
        InvateFriendsWebViewActivity invite = openInvite("13950000012");
        installWeChat();
        tapLink(invite, "lemon99://share").findViewById(R.id.shareToFriends).performClick();
        SendMessageToWX.Req req = shareThroughWeChat(invite, "分享成功");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("示例应用", req.message.title);
        assertEquals("稳健理财，注册即送红包", req.message.description);
        assertEquals(server.baseUrl() + "page/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** T8: without WeChat the app says to install it; a share to Moments that the user cancels says so. */
    @Test
    public void shareWithoutWeChatAndACancelledShareToMoments() {
        InvateFriendsWebViewActivity invite = openInvite("13950000013");
        tapLink(invite, "lemon99://share").findViewById(R.id.shareToCycle).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(invite).getNextStartedActivity());

        installWeChat();
        WXApiStandIn.setAnswerErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        try {
            tapLink(invite, "lemon99://share").findViewById(R.id.shareToCycle).performClick();
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareThroughWeChat(invite, "分享已取消").scene);
        } finally {
            WXApiStandIn.setAnswerErrCode(BaseResp.ErrCode.ERR_OK);
        }
    }

    /** Signs up and opens the invite page from the account screen's invite row. */
    private static InvateFriendsWebViewActivity openInvite(String mobile) {
        UserInfoActivity ui = signUpAndOpenAccount(mobile);
        click(ui, R.id.inviteFriendsICId);
        return follow(ui, InvateFriendsWebViewActivity.class);
    }

    /** The page's link tapped, as the WebView hands it to its client; gives the latest dialog. */
    private static Dialog tapLink(InvateFriendsWebViewActivity invite, String url) {
        WebView page = invite.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        return ShadowDialog.getLatestDialog();
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Runs the share screen the app started until WeChat has the request, hands it WeChat's answer, checks the toast. */
    private static SendMessageToWX.Req shareThroughWeChat(InvateFriendsWebViewActivity invite, String toast) {
        BaseReq before = WXApiStandIn.getLastReq();
        ActivityController<WXEntryActivity> share = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup();
        waitFor(() -> WXApiStandIn.getLastReq() != before);
        share.newIntent(shadowOf(share.get()).getNextStartedActivity());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(share.get().isFinishing());
        return (SendMessageToWX.Req) WXApiStandIn.getLastReq();
    }
}
