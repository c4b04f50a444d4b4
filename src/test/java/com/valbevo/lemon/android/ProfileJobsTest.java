/*
 * Drives the profile screens end to end under Robolectric against the loopback server that JobTest
 * sets up. Each test signs up its own mobile number, so the accounts, cards and SMS codes the
 * server records never clash between tests. A test opens a screen through IntentUtils or a click,
 * acts on its views, and checks toasts, dialogs and the server's state, often by logging in or
 * validating through MemberCtr afterwards. The private helpers at the end find the keypad dialog,
 * an action sheet row and the album pick intent that several tests share.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.ModifyPhoneActivity;
import com.valbevo.lemon.android.activity.PersonInfoActivity;
import com.valbevo.lemon.android.activity.RetrieveTradeStep1Activity;
import com.valbevo.lemon.android.activity.RetrieveTradeStep2Activity;
import com.valbevo.lemon.android.activity.TradePasswrodActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

/** Profile jobs A8-A13 (jobs.md §2): identity, avatar, mobile, trade password, password screen. */
public class ProfileJobsTest extends JobTest {

    /** A 6x4 PNG, the picked album image. */
    private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR42mM4o6SEhhjIFQIA2WkZgXpWtREAAAAASUVORK5CYII=";

    /** A8: without a card the row offers to add one; with one it opens the masked personal info. */
    @Test
    public void a8PersonalInfo() {
        // The last four digits reappear in the card, the ID and the masked phone, so the checks
        // below can follow this user through.
        String mobile = "13910000081";
        signUp(mobile, "abc123");
        UserInfoActivity account = openAccount();
        // With no card bound yet, the row raises an alert, and its positive button starts
        // BankCardAddActivity; only that start is checked, and the screen is never built.
        press(account, R.id.userinfoRlId);
        click(awaitAlert("您尚未认证身份信息"), R.id.btn_pos);
        assertEquals(BankCardAddActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // Binds through the controller, not the UI; the account screen opened next reloads the
        // member and shows the masked name.
        bindCard(mobile, "张三丰", "110101199001010081", "6222020000000081");
        UserInfoActivity again = openAccount();
        // The name comes in a reply, hence the wait; masking keeps all but the first character, so
        // a three-character name becomes "*" plus its last two.
        waitFor(() -> text(again, R.id.identificationTvId).equals("*三丰"));
        press(again, R.id.userinfoRlId);
        PersonInfoActivity info = follow(again, PersonInfoActivity.class);
        waitFor(() -> text(info, R.id.name).equals("*三丰"));
        assertEquals("139****0081", text(info, R.id.phoneNum));
        // An 18-character ID shows its first 3 and last 2 characters with 13 asterisks between
        // them.
        assertEquals("110*************81", text(info, R.id.idcard));
    }

    /** A9: an album image reaches the server, and the account screen shows it from its new address. */
    @Test
    public void a9ChangeAvatarFromAlbum() throws Exception {
        signUp("13910000091", "abc123");
        // Opening the account screen replaces the cached member once its user-info reply lands;
        // waiting for a new reference keeps the avatar check below from racing that reply.
        Object signedUp = MemoryCache.getInstance().getCurrentMember();
        UserInfoActivity account = openAccount();
        waitFor(() -> MemoryCache.getInstance().getCurrentMember() != signedUp);
        // Written to the app's files dir, so the file URI handed back as the pick result points at
        // something the app can read.
        File picked = new File(account.getFilesDir(), "picked.png");
        byte[] image = Base64.getDecoder().decode(IMAGE);
        Files.write(picked.toPath(), image);
        press(account, R.id.userHeadIvId);
        click(sheetItem("从相册选择"));
        // The shadow records the startActivityForResult; receiveResult then runs onActivityResult
        // as if the gallery had answered.
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The avatar stays empty until the upload reply updates the cached member.
        waitFor(() -> !MemoryCache.getInstance().getCurrentMember().getAvatar().isEmpty());
        String url = MemoryCache.getInstance().getCurrentMember().getAvatar();
        // Fetching the new address back proves the server stored exactly the uploaded bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        ImageView head = account.findViewById(R.id.userHeadIvId);
        // ImageLoader sets the picture asynchronously; a bitmap 6 pixels wide is the picked image,
        // not a placeholder.
        waitFor(() -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 6;
        });
    }

    /** A9: an album pick that the provider has no row for is refused with a toast. */
    @Test
    public void a9AlbumPickWithoutARow() {
        signUp("13910000093", "abc123");
        UserInfoActivity account = openAccount();
        Intent pick = albumPick(account, R.id.userHeadIvId);
        // goneImage's provider answers every query with an empty cursor, so the app finds no row
        // for the URI.
        assertEquals(string(R.string.prompt_no_image), toastOf(() ->
                shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(goneImage()))));
        // No progress dialog may be left showing after the refusal.
        assertFalse(account.dialog.isShowing());
    }

    /** A9 on the personal info screen: the same pick is refused there too. */
    @Test
    public void a9PersonalInfoAlbumPickWithoutARow() {
        signUp("13910000094", "abc123");
        PersonInfoActivity info = openVia(IntentUtils::entryPersonInfo, PersonInfoActivity.class);
        Intent pick = albumPick(info, R.id.modifyUserIcon);
        assertEquals(string(R.string.prompt_no_image), toastOf(() ->
                shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(goneImage()))));
    }

    /** A9 on the personal info screen: an upload the server refuses closes the progress dialog and says why. */
    @Test
    public void a9PersonalInfoUploadRefused() throws Exception {
        signUp("13910000092", "abc123");
        PersonInfoActivity info = openVia(IntentUtils::entryPersonInfo, PersonInfoActivity.class);
        // Waiting for the masked phone lets the screen's own member load finish before the token
        // is revoked.
        waitFor(() -> text(info, R.id.phoneNum).equals("139****0092"));
        File picked = new File(info.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), Base64.getDecoder().decode(IMAGE));
        Intent pick = albumPick(info, R.id.modifyUserIcon);
        // A logout posted as another device would send it invalidates the token the app still
        // holds, so the upload that follows is refused.
        post("v1/user/logout", "access-token", MemoryCache.getInstance().getAccessToken());
        assertEquals("登录已失效，请重新登录", toastOf(() ->
                shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)))));
        assertFalse(info.dialog.isShowing());
    }

    /** A10: a missing name or wrong password refused; then the new number with its SMS code becomes the login mobile. */
    @Test
    public void a10ChangeMobile() {
        String mobile = "13910000101";
        String next = "13910000102";
        signUp(mobile, "abc123");
        bindCard(mobile, "李四", "110101199001010101", "6222020000000101");
        ModifyPhoneActivity modify = openVia(IntentUtils::entryModifyPhone, ModifyPhoneActivity.class);
        fill(modify, R.id.idcardRoot, "110101199001010101");
        fill(modify, R.id.pwdRoot, "abc123");
        // The name row is still empty, so the screen refuses before sending anything; the wrong
        // password next is refused by the server.
        assertEquals(string(R.string.input_name), pressForToast(modify, R.id.nextStep));
        fill(modify, R.id.nameRoot, "李四");
        fill(modify, R.id.pwdRoot, "abc124");
        assertEquals("验证失败，请重试!", pressForToast(modify, R.id.nextStep));
        fill(modify, R.id.pwdRoot, "abc123");
        press(modify, R.id.nextStep);
        // The code button exists only after verification has swapped in the next step's views.
        waitFor(() -> modify.findViewById(R.id.getPhoneCode) != null);
        fill(modify, R.id.newPhoneRoot, next);
        press(modify, R.id.getPhoneCode);
        // The button's text changing to a resend label marks the code as sent, so
        // lastSmsCode(next) now has one.
        waitFor(() -> text(modify, R.id.getPhoneCode).startsWith("重发"));
        // fill looks up the nameEtId field under the container, which here takes the SMS code.
        fill(modify, R.id.fragmentContainer, server.lastSmsCode(next));
        assertEquals("修改手机成功!", pressForToast(modify, R.id.modifyPhoneOK));
        assertTrue(modify.isFinishing());
        // run gives the app's message on failure and null on success, so the old mobile must fail
        // and the new one succeed.
        assertEquals("手机号或密码错误", run(ctr -> ctr.sendLoginRequest(mobile, "abc123")));
        assertNull(run(ctr -> ctr.sendLoginRequest(next, "abc123")));
    }

    /** A11: set the PIN (a mismatched repeat starts over), then change it after the old one is checked. */
    @Test
    public void a11SetAndChangeTradePassword() {
        signUp("13910000111", "abc123");
        UserInfoActivity account = openAccount();
        press(account, R.id.settingTradePwdICId);
        Dialog pad = pad();
        pin(pad, "123456");
        // Six digits make the pad ask for the repeat by itself, with no confirm press.
        assertEquals("请再次输入交易密码", text(pad, R.id.descTvId));
        pin(pad, "123457");
        // A mismatched repeat shows a toast and resets the pad to its first prompt, so two more
        // full entries are needed.
        assertEquals("两次密码输入不一致，请重新输入", toast());
        assertEquals("为了您的交易安全，请设置您的交易密码", text(pad, R.id.descTvId));
        pin(pad, "123456");
        pin(pad, "123456");
        assertEquals("交易密码设置成功", pressForToast(pad, R.id.confirmBtnId));
        // The row's new label and the now-visible retrieve row show that the screen refreshed its
        // state after the PIN was set.
        assertEquals("修改交易密码", text(account.findViewById(R.id.settingTradePwdICId), R.id.itemNameTvId));
        assertEquals(View.VISIBLE, account.findViewById(R.id.retrieveTradePwdICId).getVisibility());

        press(account, R.id.settingTradePwdICId);
        Dialog change = pad();
        // With a PIN already set, the same row opens the pad first to verify the old one.
        assertEquals("请输入原交易密码验证身份", text(change, R.id.descTvId));
        pin(change, "123456");
        // The old PIN is checked by the server, so the prompt changes only after the reply.
        waitFor(() -> text(change, R.id.descTvId).equals("为了您的交易安全，请设置您的交易密码"));
        pin(change, "654321");
        pin(change, "654321");
        assertEquals("交易密码修改成功", pressForToast(change, R.id.confirmBtnId));
        // The second function reads the controller's validate field after success, and run returns
        // it as text.
        assertEquals("1", run(ctr -> ctr.sendValidateTradePwdRequest("654321"), ctr -> ctr.validate));
    }

    /** A11: a wrong old PIN is refused with the app's message; the fifth wrong try locks it and closes the pad. */
    @Test
    public void a11WrongOldTradePasswordLocks() {
        signUp("13910000112", "abc123");
        // Setting the PIN through the controller makes the screen open in change mode.
        assertNull(run(ctr -> ctr.sendSettingTradePwdRequest("123456")));
        UserInfoActivity account = openAccount();
        press(account, R.id.settingTradePwdICId);
        Dialog pad = pad();
        // Four wrong tries, i from 1 to 4, each followed by six deletes that clear the pad before
        // the next entry; the fifth try comes below.
        for (int i = 1; i < 5; i++) {
            assertEquals("交易密码有误，请重新输入", toastOf(() -> pin(pad, "000000")));
            for (int d = 0; d < 6; d++) {
                click(pad, R.id.kvDelete);
            }
        }
        assertEquals("交易密码错误次数过多，已锁定", toastOf(() -> pin(pad, "000000")));
        // Locking closes the pad as well as showing the toast.
        assertFalse(pad.isShowing());
    }

    /** A12: a short or wrong ID refused; identity, SMS code and a new PIN replace the forgotten one. */
    @Test
    public void a12RetrieveTradePassword() {
        String mobile = "13910000121";
        signUp(mobile, "abc123");
        bindCard(mobile, "王五", "110101199001010121", "6222020000000121");
        // A set PIN is what makes the retrieve row appear on the account screen.
        assertNull(run(ctr -> ctr.sendSettingTradePwdRequest("111111")));
        UserInfoActivity account = openAccount();
        waitFor(() -> account.findViewById(R.id.retrieveTradePwdICId).getVisibility() == View.VISIBLE);
        press(account, R.id.retrieveTradePwdICId);
        RetrieveTradeStep1Activity step1 = follow(account, RetrieveTradeStep1Activity.class);
        fill(step1, R.id.nameIcId, "王五");
        fill(step1, R.id.idcardIcId, "11010119900101012");
        // A 17-digit ID is refused on the screen; the 18-digit one next is well formed but does
        // not match the bound ID, so the server refuses it.
        assertEquals("请输入正确的身份证", pressForToast(step1, R.id.nextStep));
        fill(step1, R.id.idcardIcId, "110101199001010122");
        assertEquals("身份证和姓名验证失败", pressForToast(step1, R.id.nextStep));
        fill(step1, R.id.idcardIcId, "110101199001010121");
        press(step1, R.id.nextStep);
        // Verification is asynchronous, so the test waits for the next screen to be started before
        // following it.
        waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        RetrieveTradeStep2Activity step2 = follow(step1, RetrieveTradeStep2Activity.class);
        // The alert names the bound mobile the code went to; its positive button dismisses it.
        click(awaitAlert("验证码已发送至\n" + mobile), R.id.btn_pos);
        type(step2, R.id.codeEtId, server.lastSmsCode(mobile));
        press(step2, R.id.confirmBtnId);
        Dialog pad = pad();
        pin(pad, "222222");
        pin(pad, "222222");
        assertEquals("找回交易密码操作成功", pressForToast(pad, R.id.confirmBtnId));
        assertTrue(step2.isFinishing());
        // receiveResult finds the request by its intent, the one step2 was built with, and step1
        // then finishes as well.
        shadowOf(step1).receiveResult(step2.getIntent(), Activity.RESULT_OK, null);
        assertTrue(step1.isFinishing());
        assertEquals("1", run(ctr -> ctr.sendValidateTradePwdRequest("222222"), ctr -> ctr.validate));
    }

    /** A13: the password screen refuses an empty old password, then changes the login password. */
    @Test
    public void a13PasswordScreen() {
        String mobile = "13910000131";
        signUp(mobile, "abc123");
        TradePasswrodActivity screen = openVia(IntentUtils::entryTradePasswrod, TradePasswrodActivity.class);
        fill(screen, R.id.newPwdIcId, "new789");
        fill(screen, R.id.confirmPwd, "new789");
        // Only the old password is missing, so this prompt must come before any request.
        assertEquals(string(R.string.prompt_old_password_not_standard), pressForToast(screen, R.id.confirmBtnId));
        fill(screen, R.id.oldPwdIcId, "abc123");
        assertEquals("密码修改成功", pressForToast(screen, R.id.confirmBtnId));
        assertTrue(screen.isFinishing());
        // Logging in with the new password proves the change reached the server.
        assertNull(run(ctr -> ctr.sendLoginRequest(mobile, "new789")));
    }

    /** Clicks a dialog's view the way a finger can and gives the toast it leads to. */
    private static String pressForToast(Dialog d, int id) {
        // Dialog counterpart of JobTest.press: fails unless the view takes clicks, then waits for
        // the toast.
        assertTrue("not clickable", d.findViewById(id).isClickable());
        return toastOf(() -> click(d, id));
    }

    /** The showing trade password dialog (the one with the keypad). */
    private static Dialog pad() {
        // Only the keypad layout holds the digit keys, so kvOne identifies the trade password
        // dialog.
        return awaitDialog(R.id.kvOne);
    }

    /** Taps the avatar view, chooses the album in the sheet and gives the pick it starts. */
    private static Intent albumPick(Activity a, int id) {
        press(a, id);
        click(sheetItem("从相册选择"));
        // The returned intent is the one recorded for the pick; receiveResult later uses it to
        // deliver the result.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** The action sheet row with this text. */
    private static View sheetItem(String label) {
        // The latest dialog is taken to be the action sheet, whose content children are TextView
        // rows.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(label)) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test rather than returning null when no row has that label.
        throw new AssertionError("no sheet item " + label);
    }
}
