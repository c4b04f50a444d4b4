/*
 * Robolectric tests that drive the account screen and the screens it leads to, then check what the
 * user sees and what reaches the `server` object inherited from `JobTest`. Most tests start from a
 * freshly signed-up member, click rows by view id and follow the started intents into the next
 * activity. Some tests check results left elsewhere: the latest dialog or toast, the download
 * manager, the clipboard, or the feedback entries the server recorded. The helpers at the end turn
 * the latest dialog, a text label or a picture pick into one call each. Each test that switches a
 * shared setting off restores it in a `finally`.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.AboutActivity;
import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.CustomServiceActivity;
import com.valbevo.lemon.android.activity.FeedbackActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.ModifyPasswrodActivity;
import com.valbevo.lemon.android.activity.MyBankCardActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.activity.WebViewActivity;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.popup.RedPackage;
import com.valbevo.lemon.android.views.dialog.LoadingDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The account screen and the jobs it leads to (jobs.md §11: T1-T6, T9, T10). */
public class SettingsJobsTest extends JobTest {

    /**
     * Base64 text that `pickPicture` decodes into a file's bytes; the feedback tests expect the
     * server's `image` field to hold exactly this same text.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gQMwDC0JAJwulgEYko6kAAAAAElFTkSuQmCC";

    /** T1: the Mine tab's account icon opens the member's account screen; its rows open their screens. */
    @Test
    public void accountScreenShowsTheMemberAndOpensItsRows() {
        UserInfoActivity ui = signUpAndOpenAccount("13950000001");
        // Masking keeps the first three and last four digits: 13950000001 becomes 139****0001.
        assertEquals("139****0001", text(ui.findViewById(R.id.mobileTvId)));
        assertEquals("身份信息未认证", text(ui.findViewById(R.id.identificationTvId)));
        assertEquals("设置交易密码", text(ui.findViewById(R.id.settingTradePwdICId).findViewById(R.id.itemNameTvId)));
        // While the row for setting a trade password is shown, the row for retrieving one stays
        // GONE.
        assertEquals(View.GONE, ui.findViewById(R.id.retrieveTradePwdICId).getVisibility());
        assertEquals(ModifyPasswrodActivity.class.getName(), opened(ui, R.id.modifyPwdICId));
        assertEquals(MyBankCardActivity.class.getName(), opened(ui, R.id.bankManagerICId));
        assertEquals(AboutActivity.class.getName(), opened(ui, R.id.aboutICId));
        // Tapping the member header while identity is unverified raises an alert, and its positive
        // button leads to adding a bank card.
        click(ui, R.id.userinfoRlId);
        View alert = latestDialog();
        assertEquals("您尚未认证身份信息\n请添加银行卡进行身份认证", text(alert.findViewById(R.id.txt_msg)));
        alert.findViewById(R.id.btn_pos).performClick();
        assertEquals(BankCardAddActivity.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    /** T2: the server's newer version is offered with its notes; "立即更新" hands its URL to the download manager. */
    @Test
    public void versionCheckOffersTheNewVersionAndDownloadsIt() {
        // The installed build reports version 1.0 (the about screen shows v1.0), which is below
        // the server's version, so the badge is expected to appear once the asynchronous check
        // returns.
        UserInfoActivity ui = signUpAndOpenAccount("13950000002");
        waitFor(() -> ui.findViewById(R.id.isNewIvId).getVisibility() == View.VISIBLE);
        click(ui, R.id.versionFlId);
        // The wait checks the dialog's title as well, so the test only continues once the version
        // dialog is up, not some earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "新版本".equals(text(latestDialog().findViewById(R.id.txt_title))));
        assertEquals("1. 优化购买流程\n2. 修复已知问题", text(latestDialog().findViewById(R.id.txt_msg)));
        // Opening the version dialog clears the badge.
        assertEquals(View.GONE, ui.findViewById(R.id.isNewIvId).getVisibility());
        latestDialog().findViewById(R.id.btn_pos).performClick();
        DownloadManager downloads = (DownloadManager) ui.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and its URI is the server base plus download/app.apk.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.baseUrl() + "download/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** T2: at the server's version the check says so; a check that gets no config says it failed, and only that. */
    @Test
    public void versionCheckAtTheLatestVersionAndWhenItFails() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to 1.1 matches the server's version, so the check
        // reports that the app is already current.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        UserInfoActivity ui = signUpAndOpenAccount("13950000003");
        assertEquals("当前已是最新版", toastOf(() -> click(ui, R.id.versionFlId)));
        // With the config withheld, the check must show only the failure toast; the `finally`
        // turns the config back on even if the assertion fails.
        server.setConfigReady(false);
        try {
            assertEquals("请求失败，请重试!", toastOf(() -> click(ui, R.id.versionFlId)));
        } finally {
            server.setConfigReady(true);
        }
        // The activity's own dialog must not be left showing after the failed check.
        assertFalse(ui.dialog.isShowing());
    }

    /** T2: a build newer than the server's version, though with fewer digits, is not badged for an update. */
    @Test
    public void newerBuildIsNotBadgedForAnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // "2" has fewer dot-separated parts than "1.1" but is the higher number, so no update
        // badge may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2";
        UserInfoActivity ui = signUpAndOpenAccount("13950000008");
        assertEquals(View.GONE, ui.findViewById(R.id.isNewIvId).getVisibility());
    }

    /** T3, T9: the help row opens the config's help page under its title; offline the page waits for a retry. */
    @Test
    public void helpOpensTheHelpPageAndRetriesWhenOffline() {
        UserInfoActivity ui = signUpAndOpenAccount("13950000004");
        click(ui, R.id.helpICId);
        WebViewActivity web = follow(ui, WebViewActivity.class);
        assertEquals("帮助中心", text(web.findViewById(R.id.titleNameTvId)));
        WebView page = web.findViewById(R.id.webView);
        // The help URL comes from the server's config (base plus page/help), and the title is set
        // from the same row.
        assertEquals(server.baseUrl() + "page/help", shadowOf(page).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the page loads nothing (the last URL stays null) and
        // shows the empty view with a network toast instead.
        shadowOf(cm).setDefaultNetworkActive(false);
        click(ui, R.id.helpICId);
        WebViewActivity offline = follow(ui, WebViewActivity.class);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.listEmptyLLId).getVisibility());
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        WebView offlinePage = offline.findViewById(R.id.webView);
        assertEquals(null, shadowOf(offlinePage).getLastLoadedUrl());
        shadowOf(cm).setDefaultNetworkActive(true);
        // Once the network is active again, the empty view's retry button loads the same help URL
        // and makes the WebView visible.
        click(offline, R.id.list_empty_btn);
        assertEquals(View.VISIBLE, offlinePage.getVisibility());
        assertEquals(server.baseUrl() + "page/help", shadowOf(offlinePage).getLastLoadedUrl());

        // When the page can go back, the back key steps back inside the WebView once; only when it
        // cannot does the back icon finish the activity.
        shadowOf(page).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        click(web, R.id.backIvId);
        assertTrue(web.isFinishing());
    }

    /** T4, T5: about shows the company and version and leads to the about page and to customer service. */
    @Test
    public void aboutAndCustomerService() {
        UserInfoActivity ui = signUpAndOpenAccount("13950000005");
        click(ui, R.id.aboutICId);
        AboutActivity about = follow(ui, AboutActivity.class);
        assertEquals(about.getString(R.string.com_name), text(about.findViewById(R.id.usernameIdTvId)));
        assertEquals("v1.0", text(about.findViewById(R.id.mobileTvId)));
        click(about, R.id.aboutICId);
        Intent page = shadowOf(about).getNextStartedActivity();
        // The about page is handed on through the `INTENT_TAG_WEBVIEW_URL` and
        // `INTENT_TAG_WEBVIEW_TITLE` extras.
        assertEquals(server.baseUrl() + "page/about", page.getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        assertTrue(page.getStringExtra("INTENT_TAG_WEBVIEW_TITLE").startsWith("关于"));

        click(about, R.id.customServiceICId);
        CustomServiceActivity service = follow(about, CustomServiceActivity.class);
        assertEquals("400-000-0000", text(service.findViewById(R.id.phoneICId).findViewById(R.id.valueItemTvId)));
        click(service, R.id.phoneICId);
        Dialog hotline = ShadowDialog.getLatestDialog();
        assertEquals("400-000-0000", text(hotline.findViewById(R.id.txt_msg)));
        // The hotline dialog's positive button dismisses it; where it leads after that is not
        // checked here.
        hotline.findViewById(R.id.btn_pos).performClick();
        assertFalse(hotline.isShowing());
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // The public-account row copies its value and toasts; the weibo row then replaces the
        // clip, so the clip always holds the last row's value.
        assertEquals("复制成功", toastOf(() -> click(service, R.id.publicICId)));
        assertEquals("example_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(service, R.id.weiboICId);
        assertEquals("example_weibo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** T6: feedback text with an album picture reaches the server, picture bytes and all; empty feedback is refused. */
    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        signUp("13950000006", "abc123");
        MainBrowserActivity main = mineTabWithConfig();
        click(main, R.id.feedbackLlId);
        FeedbackActivity feedback = follow(main, FeedbackActivity.class);
        // Submitting empty feedback is refused with a toast and sends nothing.
        assertEquals("请输入反馈内容", toastOf(() -> click(feedback, R.id.feedbackBtnId)));

        type(feedback, R.id.feedbackEtId, "页面加载慢");
        // After the 5 characters typed, the counter shows 135 left, so it counts down from 140.
        assertEquals("您还可以输入135字", text(feedback.findViewById(R.id.codeTvId)));
        pickPicture(feedback);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.deleteIvId).getVisibility());
        // The count is taken first, so the entry at index `before` is this test's entry whatever
        // feedback the server already holds.
        int before = server.feedback().size();
        assertEquals("谢谢您的宝贵意见。", toastOf(() -> click(feedback, R.id.feedbackBtnId)));
        assertTrue(feedback.isFinishing());
        List<Map<String, String>> received = server.feedback();
        assertEquals(before + 1, received.size());
        Map<String, String> item = received.get(before);
        assertEquals("页面加载慢", item.get("content"));
        // The member id is sent as its decimal string.
        assertEquals(String.valueOf(MemoryCache.getInstance().getCurrentMemeberId()), item.get("customerId"));
        assertEquals(PNG, item.get("image"));
    }

    /** T6: a photo cancelled at the camera leaves the album picture that the feedback carries. */
    @Test
    public void feedbackKeepsItsPictureWhenThePhotoIsCancelled() throws Exception {
        signUp("13950000007", "abc123");
        FeedbackActivity feedback = openVia(IntentUtils::entryFeedback, FeedbackActivity.class);
        type(feedback, R.id.feedbackEtId, "拍照取消");
        pickPicture(feedback);
        // External storage is reported as mounted before the camera option is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(feedback, R.id.photoIvId);
        clickText(latestDialog(), "拍照");
        Intent camera = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture returns no data; the album picture chosen earlier must still be the
        // one sent.
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_CANCELED, null);
        int before = server.feedback().size();
        assertEquals("谢谢您的宝贵意见。", toastOf(() -> click(feedback, R.id.feedbackBtnId)));
        assertEquals(PNG, server.feedback().get(before).get("image"));
    }

    /** T6: an album pick that the provider has no row for is refused with a toast. */
    @Test
    public void feedbackAlbumPickWithoutARow() {
        FeedbackActivity feedback = openVia(IntentUtils::entryFeedback, FeedbackActivity.class);
        click(feedback, R.id.photoIvId);
        clickText(latestDialog(), "从相册选择");
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The toast is taken while the pick result is delivered, because a URI with no provider
        // row is rejected at that point.
        assertEquals(string(R.string.prompt_no_image), toastOf(() ->
                shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(goneImage()))));
    }

    /** T10: the red packet pop-up opens the share sheet; the choice dialog passes on each option's type, the edit dialog wants a password. */
    @Test
    public void redPacketAndTheChoiceAndEditDialogs() {
        MainBrowserActivity main = mineTabWithConfig();
        RedPackage red = new RedPackage(main, "CLICK_RED", "RED_SHARE_COMPLETE");
        red.show();
        // The popup is read back from the application shadow, because `RedPackage` shows it itself
        // and does not return it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.rpvRed).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(latestDialog().findViewById(R.id.shareToFriends) != null);
        // Dismissing the red packet closes its popup; the share dialog it opened is not checked
        // afterwards.
        red.dismiss();
        assertFalse(pop.isShowing());

        List<Integer> chosen = new ArrayList<Integer>();
        // Types and labels are paired by index, so "更新" passes 2 and "取消" passes 1; clicking them
        // in that order gives [2, 1].
        Dialog choice = LoadingDialog.createCommoneDialog(main, "提示", "有新版本", chosen::add, new int[] {1, 2},
                new String[] {"取消", "更新"});
        assertTrue(choice.isShowing());
        assertEquals("有新版本", text(choice.findViewById(R.id.contentTvId)));
        clickText(choice.getWindow().getDecorView(), "更新");
        clickText(choice.getWindow().getDecorView(), "取消");
        assertEquals(List.of(2, 1), chosen);
        Dialog only = LoadingDialog.createCommoneDialog(main, "提示", "请更新", chosen::add, new int[] {3}, new String[] {"更新"});
        // With a single option, the back key only toasts and the dialog stays up, so the update
        // cannot be dismissed.
        assertEquals("请更新最新版本", toastOf(() -> only.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(only.isShowing());

        Dialog edit = LoadingDialog.createEditCommoneDialog(main, "请输入密码", chosen::add);
        assertTrue(edit.isShowing());
        // Confirming with an empty password toasts the hint and keeps the dialog open; with text
        // entered, confirm closes it, and cancel always closes it.
        assertEquals("请输入密码", toastOf(() -> edit.findViewById(R.id.confirmBtnId).performClick()));
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.pwdEtId)).setText("abc123");
        edit.findViewById(R.id.confirmBtnId).performClick();
        assertFalse(edit.isShowing());
        Dialog cancelled = LoadingDialog.createEditCommoneDialog(main, "请输入密码", chosen::add);
        cancelled.findViewById(R.id.cancelBtnId).performClick();
        assertFalse(cancelled.isShowing());
    }

    /** Picks the PNG from the album on the feedback screen. */
    private static void pickPicture(Activity feedback) throws Exception {
        // The album choice must start an ACTION_PICK for a result; the result then carries a file
        // URI to the decoded bytes written under the cache dir.
        click(feedback, R.id.photoIvId);
        clickText(latestDialog(), "从相册选择");
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(feedback.getCacheDir(), "feedback.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Clicks the row and returns the class of the activity it started; this takes that intent off
     * the shadow's queue, so each call sees only its own click.
     */
    private static String opened(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The decor view holds the whole dialog window, so `findViewById` and text searches reach
     * every button in it.
     */
    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(View v) {
        // A missing view gives null, so an assertion reports a mismatch rather than throwing; a
        // view that is not a TextView throws ClassCastException.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Clicks the view under root that shows text. */
    private static void clickText(View root, String text) {
        List<View> found = new ArrayList<View>();
        // `findViewsWithText` requires an ArrayList, and `found` is one, so the cast holds.
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            // Fails the test at once when no view shows the text, instead of failing later with a
            // null pointer.
            throw new AssertionError("no view shows " + text);
        }
        // Only the first match is clicked, and the main looper is then idled so that work the
        // click posts runs before the caller's assertions.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
