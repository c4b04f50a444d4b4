/*
 * Robolectric tests that walk each account flow through its screens. A test registers a fresh
 * account with signUp, opens the screen where the flow starts, types into fields and presses
 * buttons. It then checks toasts, alerts, the activities started, the values saved in MemoryCache
 * and SharedPreferences, and the broadcasts sent. Each test uses its own mobile numbers. Activity
 * results are passed back by hand with receiveResult, so the calling screens can be checked for
 * closing. openMobile, next and broadcast below are shared by several of the tests.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valbevo.lemon.android.activity.CreateGesturePasswordActivity;
import com.valbevo.lemon.android.activity.LoginActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ModifyPasswrodActivity;
import com.valbevo.lemon.android.activity.RegisterMobileActivity;
import com.valbevo.lemon.android.activity.ResetMobileActivity;
import com.valbevo.lemon.android.activity.RetrieveActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Account jobs A1-A7 (jobs.md §2), run from the screens that lead there against the stub server. */
public class AccountJobsTest extends JobTest {

    /** A1: a known number goes on to login, a new one to register; 10 digits keep Next off. */
    @Test
    public void a1PhoneLeadsToLoginOrRegister() {
        // Registering the number first makes the check in next find it and lead to login.
        signUp("13900000011", "abc123");
        MobileActivity screen = openMobile();
        // Ten digits, one short of the eleven in the registered number, must leave Next
        // unclickable.
        type(screen, R.id.mobileEtId, "1390000001");
        assertFalse(screen.findViewById(R.id.nextBtnId).isClickable());
        // The same MobileActivity is reused: each call to next types a new number over the
        // previous one before pressing Next.
        LoginActivity login = follow(next(screen, "13900000011"), LoginActivity.class);
        assertTrue(text(login, R.id.mobileTvId).contains("13900000011"));
        // A number that was never signed up leads to registration instead.
        follow(next(screen, "13900000012"), RegisterMobileActivity.class);
    }

    /** A2: a wrong password shows the server's message; the right one logs in and closes the screens. */
    @Test
    public void a2LoginSavesSessionAndClosesScreens() {
        signUp("13900000021", "abc123");
        // The session created by signUp is cleared so the login below starts logged out.
        GlobalUtils.logout();
        MobileActivity screen = openMobile();
        LoginActivity login = follow(next(screen, "13900000021"), LoginActivity.class);
        // Five characters leave login unclickable. The six-character wrong password is sent and
        // refused with the server's message.
        type(login, R.id.pwdEtId, "abc12");
        assertFalse(login.findViewById(R.id.loginBtnId).isClickable());
        type(login, R.id.pwdEtId, "abc124");
        assertEquals("手机号或密码错误", pressForToast(login, R.id.loginBtnId));
        type(login, R.id.pwdEtId, "abc123");
        assertEquals("登录成功", pressForToast(login, R.id.loginBtnId));
        // On success the login screen finishes with RESULT_OK, and the mobile is stored both in
        // memory and in shared preferences.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000021", MemoryCache.getInstance().getMobile());
        assertEquals("13900000021", SharedPreferencesUtils.getLoginMobileString());
        assertTrue(broadcast("com.lemon.android.Login"));
        // Delivers the login result to the mobile screen, which must then close too.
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
        // The invite code of a second, already registered account is the valid code used at the
        // end.
        String invite = MemoryCache.getInstance().getCurrentMember().getInvite_code();
        MobileActivity screen = openMobile();
        RegisterMobileActivity reg = follow(next(screen, mobile), RegisterMobileActivity.class);
        // Opening the register screen sends a text code and shows an alert that must be confirmed
        // first.
        click(awaitAlert("验证码已发送至\n" + mobile), R.id.btn_pos);
        // After 2 s the voice option is still locked. After a further 60 s, 62 s in all, it can be
        // pressed.
        idleFor(2000);
        assertFalse(reg.findViewById(R.id.voiceTvId).isClickable());
        idleFor(60000);
        press(reg, R.id.voiceTvId);
        click(awaitAlert("正在通过语音电话获取验证码"), R.id.btn_pos);
        click(awaitAlert("验证码已发送至\n" + mobile), R.id.btn_pos);
        // lastSmsCode gives the code the server sent, which a user would read from the message.
        type(reg, R.id.codeEtId, server.lastSmsCode(mobile));
        // abcdefg is refused with the non-standard-password prompt, while abc123 passes further
        // on.
        type(reg, R.id.pwdEtId, "abcdefg");
        assertEquals(string(R.string.prompt_password_not_standard), pressForToast(reg, R.id.registerBtnId));
        type(reg, R.id.pwdEtId, "abc123");
        // LM0 is not a code the server knows, so registration is refused until the real invite
        // code is typed.
        type(reg, R.id.invitationEt, "LM0");
        assertEquals("邀请码不存在", pressForToast(reg, R.id.registerBtnId));
        type(reg, R.id.invitationEt, invite);
        press(reg, R.id.registerBtnId);
        // The test waits for the screen to finish, since the result does not arrive inside press.
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
        // After registering, the next screen started is the one for creating a gesture password.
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
        // Reaches login the same way A1 does, but with the session cleared first.
        LoginActivity login = follow(next(openMobile(), mobile), LoginActivity.class);
        press(login, R.id.forgotPwdTvId);
        RetrieveActivity retrieve = follow(login, RetrieveActivity.class);
        // The retrieve screen opens with the mobile from login already filled in.
        assertEquals(mobile, text(retrieve, R.id.mobileEtId));
        type(retrieve, R.id.mobileEtId, "13900000049");
        assertEquals("手机号不存在", pressForToast(retrieve, R.id.nextBtnId));
        type(retrieve, R.id.mobileEtId, mobile);
        press(retrieve, R.id.nextBtnId);
        // The reset screen is only followed once the number check has started it.
        waitFor(() -> shadowOf(retrieve).peekNextStartedActivity() != null);
        ResetMobileActivity reset = follow(retrieve, ResetMobileActivity.class);
        awaitAlert("验证码已发送至\n" + mobile);
        // A three-character code with a valid new password is refused before the real code is
        // tried.
        type(reset, R.id.codeEtId, "123");
        type(reset, R.id.pwdEtId, "xyz789");
        assertEquals(string(R.string.prompt_code_not_standard), pressForToast(reset, R.id.registerBtnId));
        type(reset, R.id.codeEtId, server.lastSmsCode(mobile));
        press(reset, R.id.registerBtnId);
        waitFor(reset::isFinishing);
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
        // Results are passed back one step at a time, reset to retrieve and retrieve to login, and
        // both earlier screens close.
        shadowOf(retrieve).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(retrieve.getIntent(), Activity.RESULT_OK, null);
        assertTrue(retrieve.isFinishing() && login.isFinishing());
        // run returns the server's error message on failure and null on success: the old password
        // now fails and the new one logs in.
        assertEquals("手机号或密码错误", run(ctr -> ctr.sendLoginRequest(mobile, "abc123")));
        assertNull(run(ctr -> ctr.sendLoginRequest(mobile, "xyz789")));
    }

    /** A5: mismatched confirmation refused; the change makes the new password the one that logs in. */
    @Test
    public void a5ChangeLoginPassword() {
        String mobile = "13900000051";
        signUp(mobile, "abc123");
        // Saved so the test can show that a password change issues a new refresh token.
        String refresh = SharedPreferencesUtils.getRefreshToken();
        UserInfoActivity account = openAccount();
        press(account, R.id.modifyPwdICId);
        ModifyPasswrodActivity modify = follow(account, ModifyPasswrodActivity.class);
        fill(modify, R.id.oldPwdIcId, "abc123");
        fill(modify, R.id.newPwdIcId, "new456");
        // new457 differs from new456 by one character and is refused as not matching.
        fill(modify, R.id.confirmPwd, "new457");
        assertEquals(string(R.string.prompt_password_equals_standard), pressForToast(modify, R.id.confirmBtnId));
        fill(modify, R.id.confirmPwd, "new456");
        assertEquals("密码修改成功", pressForToast(modify, R.id.confirmBtnId));
        assertTrue(modify.isFinishing());
        // The refresh token changes, so the saved session is replaced and not just kept.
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
        // Cancelling the confirmation leaves the user registered; confirming on the second try
        // logs out.
        click(awaitAlert("确认登出吗？"), R.id.btn_neg);
        assertTrue(MemoryCache.getInstance().isRegisterUser());
        press(account, R.id.logoutBtnId);
        click(awaitAlert("确认登出吗？"), R.id.btn_pos);
        assertEquals(string(R.string.logout), toast());
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        // Logout leaves the stored refresh token as an empty string.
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
        // Logging in again with a direct POST, as another device would, makes the app's session
        // stale. 200 means the server accepted that login.
        assertEquals(200, post("v1/user/login", "mobile", mobile, "password", "abc123"));
        UserInfoActivity account = openAccount();
        // Opening the account screen meets the takeover alert. Confirming it logs out and closes
        // the screen.
        click(awaitAlert("您的账号已在其他设备登录，请重新登录"), R.id.btn_pos);
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        assertTrue(account.isFinishing());
        // The login screen opened from the alert shows the stored mobile, and the old password
        // logs in again.
        LoginActivity login = follow(account, LoginActivity.class);
        assertTrue(text(login, R.id.mobileTvId).contains(mobile));
        type(login, R.id.pwdEtId, "abc123");
        assertEquals("登录成功", pressForToast(login, R.id.loginBtnId));
        assertEquals(mobile, MemoryCache.getInstance().getMobile());
    }

    /**
     * Opens the mobile-entry screen through the same intent the app itself uses.
     */
    private static MobileActivity openMobile() {
        return openVia(IntentUtils::entryMobile, MobileActivity.class);
    }

    /** Types the mobile, presses Next and gives the screen the check leads to. */
    private static MobileActivity next(MobileActivity screen, String mobile) {
        type(screen, R.id.mobileEtId, mobile);
        press(screen, R.id.nextBtnId);
        // Returns only after the number check has started another activity, so that follow can
        // pick it up.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    /**
     * True if any broadcast sent to the application so far in the test had this action, including
     * one sent by an earlier step.
     */
    private static boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
