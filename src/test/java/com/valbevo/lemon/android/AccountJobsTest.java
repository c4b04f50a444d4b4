package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevo.lemon.android.activity.CreateGesturePasswordActivity;
import com.valbevo.lemon.android.activity.LoginActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ModifyPasswrodActivity;
import com.valbevo.lemon.android.activity.RegisterMobileActivity;
import com.valbevo.lemon.android.activity.ResetMobileActivity;
import com.valbevo.lemon.android.activity.RetrieveActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.webservices.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Account jobs A1-A7 (jobs.md §2), run from the screens that lead there against the stub server. */
public class AccountJobsTest extends JobTest {

    /** A1: a known number goes on to login, a new one to register; 10 digits keep Next off. */
    @Test
    public void a1PhoneLeadsToLoginOrRegister() {
        signUp("13900000011", "abc123");
        MobileActivity screen = openMobile();
        type(screen, R.id.mobileEtId, "1390000001");
        assertFalse(screen.findViewById(R.id.nextBtnId).isClickable());
        LoginActivity login = follow(next(screen, "13900000011"), LoginActivity.class);
        assertTrue(text(login, R.id.mobileTvId).contains("13900000011"));
        follow(next(screen, "13900000012"), RegisterMobileActivity.class);
    }

    /** A2: a wrong password shows the server's message; the right one logs in and closes the screens. */
    @Test
    public void a2LoginSavesSessionAndClosesScreens() {
        signUp("13900000021", "abc123");
        GlobalUtils.logout();
        MobileActivity screen = openMobile();
        LoginActivity login = follow(next(screen, "13900000021"), LoginActivity.class);
        type(login, R.id.pwdEtId, "abc12");
        assertFalse(login.findViewById(R.id.loginBtnId).isClickable());
        type(login, R.id.pwdEtId, "abc124");
        assertEquals("手机号或密码错误", pressForToast(login, R.id.loginBtnId));
        type(login, R.id.pwdEtId, "abc123");
        assertEquals("登录成功", pressForToast(login, R.id.loginBtnId));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000021", MemoryCache.getInstance().getMobile());
        assertEquals("13900000021", SharedPreferencesUtils.getLoginMobileString());
        assertTrue(broadcast("com.lemon.android.Login"));
        shadowOf(screen).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        // the saved token and keys carry a signed request
        assertNull(run(ctr -> ctr.sendUserInfoRequest()));
    }

    /** A3: text and voice codes, a weak password and an unknown invitation code refused, then registered. */
    @Test
    public void a3RegisterWithSmsCode() {
        String mobile = "13900000031";
        signUp("13900000032", "abc123");
        String invite = MemoryCache.getInstance().getCurrentMember().getInvite_code();
        MobileActivity screen = openMobile();
        RegisterMobileActivity reg = follow(next(screen, mobile), RegisterMobileActivity.class);
        click(awaitAlert("验证码已发送至\n" + mobile), R.id.btn_pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(reg.findViewById(R.id.voiceTvId).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        press(reg, R.id.voiceTvId);
        click(awaitAlert("正在通过语音电话获取验证码"), R.id.btn_pos);
        click(awaitAlert("验证码已发送至\n" + mobile), R.id.btn_pos);
        type(reg, R.id.codeEtId, server.lastSmsCode(mobile));
        type(reg, R.id.pwdEtId, "abcdefg");
        assertEquals(string(R.string.prompt_password_not_standard), pressForToast(reg, R.id.registerBtnId));
        type(reg, R.id.pwdEtId, "abc123");
        type(reg, R.id.invitationEt, "LM0");
        assertEquals("邀请码不存在", pressForToast(reg, R.id.registerBtnId));
        type(reg, R.id.invitationEt, invite);
        press(reg, R.id.registerBtnId);
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
        assertEquals(CreateGesturePasswordActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).receiveResult(reg.getIntent(), Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** A4: forgot password from login: unknown number refused, then code + new password logs in. */
    @Test
    public void a4ResetForgottenPassword() {
        String mobile = "13900000041";
        signUp(mobile, "abc123");
        GlobalUtils.logout();
        LoginActivity login = follow(next(openMobile(), mobile), LoginActivity.class);
        press(login, R.id.forgotPwdTvId);
        RetrieveActivity retrieve = follow(login, RetrieveActivity.class);
        assertEquals(mobile, text(retrieve, R.id.mobileEtId));
        type(retrieve, R.id.mobileEtId, "13900000049");
        assertEquals("手机号不存在", pressForToast(retrieve, R.id.nextBtnId));
        type(retrieve, R.id.mobileEtId, mobile);
        press(retrieve, R.id.nextBtnId);
        waitFor(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        ResetMobileActivity reset = follow(retrieve, ResetMobileActivity.class);
        awaitAlert("验证码已发送至\n" + mobile);
        type(reset, R.id.codeEtId, "123");
        type(reset, R.id.pwdEtId, "xyz789");
        assertEquals(string(R.string.prompt_code_not_standard), pressForToast(reset, R.id.registerBtnId));
        type(reset, R.id.codeEtId, server.lastSmsCode(mobile));
        press(reset, R.id.registerBtnId);
        waitFor(reset::isFinishing);
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
        shadowOf(retrieve).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(retrieve.getIntent(), Activity.RESULT_OK, null);
        assertTrue(retrieve.isFinishing() && login.isFinishing());
        assertEquals("手机号或密码错误", run(ctr -> ctr.sendLoginRequest(mobile, "abc123")));
        assertNull(run(ctr -> ctr.sendLoginRequest(mobile, "xyz789")));
    }

    /** A5: mismatched confirmation refused; the change makes the new password the one that logs in. */
    @Test
    public void a5ChangeLoginPassword() {
        String mobile = "13900000051";
        signUp(mobile, "abc123");
        String refresh = SharedPreferencesUtils.getRefreshToken();
        UserInfoActivity account = openAccount();
        press(account, R.id.modifyPwdICId);
        ModifyPasswrodActivity modify = follow(account, ModifyPasswrodActivity.class);
        row(modify, R.id.oldPwdIcId, "abc123");
        row(modify, R.id.newPwdIcId, "new456");
        row(modify, R.id.confirmPwd, "new457");
        assertEquals(string(R.string.prompt_password_equals_standard), pressForToast(modify, R.id.confirmBtnId));
        row(modify, R.id.confirmPwd, "new456");
        assertEquals("密码修改成功", pressForToast(modify, R.id.confirmBtnId));
        assertTrue(modify.isFinishing());
        assertNotEquals(refresh, SharedPreferencesUtils.getRefreshToken());
        assertEquals("手机号或密码错误", run(ctr -> ctr.sendLoginRequest(mobile, "abc123")));
        assertNull(run(ctr -> ctr.sendLoginRequest(mobile, "new456")));
    }

    /** A6: cancel keeps the session; confirm clears it, broadcasts the logout and closes the screen. */
    @Test
    public void a6Logout() {
        signUp("13900000061", "abc123");
        UserInfoActivity account = openAccount();
        press(account, R.id.logoutBtnId);
        click(awaitAlert("确认登出吗？"), R.id.btn_neg);
        assertTrue(MemoryCache.getInstance().isRegisterUser());
        press(account, R.id.logoutBtnId);
        click(awaitAlert("确认登出吗？"), R.id.btn_pos);
        assertEquals(string(R.string.logout), toast());
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        assertEquals("", SharedPreferencesUtils.getRefreshToken());
        assertTrue(broadcast("com.lemon.android.Logout"));
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    /** A7: a login on another device ends this session; "重新登录" opens login with the stored mobile. */
    @Test
    public void a7ReloginAfterSessionTakenOver() throws Exception {
        String mobile = "13900000071";
        signUp(mobile, "abc123");
        HttpURLConnection other = (HttpURLConnection) new URL(server.baseUrl() + "v1/user/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("mobile=" + mobile + "&password=abc123").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());
        UserInfoActivity account = openAccount();
        click(awaitAlert("您的账号已在其他设备登录，请重新登录"), R.id.btn_pos);
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        assertTrue(account.isFinishing());
        LoginActivity login = follow(account, LoginActivity.class);
        assertTrue(text(login, R.id.mobileTvId).contains(mobile));
        type(login, R.id.pwdEtId, "abc123");
        assertEquals("登录成功", pressForToast(login, R.id.loginBtnId));
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
    }

    private static MobileActivity openMobile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.entryMobile(host);
        return follow(host, MobileActivity.class);
    }

    private static UserInfoActivity openAccount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.entryUserInfo(host);
        return follow(host, UserInfoActivity.class);
    }

    /** Types the mobile, presses Next and gives the screen the check leads to. */
    private static MobileActivity next(MobileActivity screen, String mobile) {
        type(screen, R.id.mobileEtId, mobile);
        press(screen, R.id.nextBtnId);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    /** Clicks a view the way a finger can: only while it takes clicks. */
    private static void press(Activity a, int id) {
        assertTrue("not clickable", a.findViewById(id).isClickable());
        click(a, id);
    }

    private static String pressForToast(Activity a, int id) {
        int shown = ShadowToast.shownToastCount();
        press(a, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** The latest toast's text, white custom toasts included. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View white = t.getView() == null ? null : t.getView().findViewById(R.id.wtMsg);
        return white != null ? ((TextView) white).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a showing app dialog whose message contains msg. */
    private static Dialog awaitAlert(String msg) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.txt_msg);
                if (d.isShowing() && t != null && t.getText().toString().contains(msg)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the edit field of one included form row. */
    private static void row(Activity a, int rowId, String value) {
        ((TextView) a.findViewById(rowId).findViewById(R.id.nameEtId)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Sends one request through the app's MemberCtr; null on success, else the app's message. */
    private static String run(java.util.function.Consumer<MemberCtr> send) {
        final String[] out = new String[2];
        send.accept(new MemberCtr(new ActivityListener() {
            @Override
            public void onAPIDataSuccess(String tag) {
                out[0] = "ok";
            }

            @Override
            public void onAPIDataFailure(ApiResponse result, String msg, String tag) {
                out[1] = msg;
            }
        }));
        waitFor(() -> out[0] != null || out[1] != null);
        return out[1];
    }
}
