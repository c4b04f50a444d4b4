/*
 * Drives the gesture-lock screens end to end under Robolectric. Each test signs up or saves a
 * pattern through LockPatternUtils, opens a screen, and draws patterns by dispatching synthetic
 * touches. It then checks the prompt text, toasts, whether the screen is finishing, and which
 * pattern is stored. draw turns cell indexes into touch points on a laid-out LockPatternView, and
 * cells turns the same indexes into LockPatternView.Cell lists for saveLockPattern and
 * checkPattern, so one numbering serves both. State passes between screens through the application
 * singleton, its LockPatternUtils and MemoryCache, so a pattern saved directly in a test is the
 * one the next screen checks against.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.BaseApplication;
import com.valbevo.lemon.android.activity.CreateGesturePasswordActivity;
import com.valbevo.lemon.android.activity.LoginActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ModifyGesturePasswordActivity;
import com.valbevo.lemon.android.activity.RegisterMobileActivity;
import com.valbevo.lemon.android.activity.UnlockGesturePasswordActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.views.gesture.LockPatternUtils;
import com.valbevo.lemon.android.views.gesture.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Gesture lock jobs G1-G6: patterns drawn by touch on LockPatternView. Mobiles 1392000xxxx. */
public class GestureJobsTest extends JobTest {

    /**
     * Serves both as the sign-up password and as the login password the server checks in the G3
     * dialog and the G6 re-login.
     */
    private static final String PWD = "abc123";

    /** G1 from the account screen's switch: drawn twice, saved; the switch turns on. */
    @Test
    public void createFromAccountSwitch() {
        signUp("13920000001", PWD);
        UserInfoActivity info = userInfo();
        click(info, R.id.pwdSwitchRlId);
        CreateGesturePasswordActivity create = follow(info, CreateGesturePasswordActivity.class);
        // Cells 0, 1, 2, 5 are the whole top row and then the middle of the right column; the
        // first drawing is only recorded, and the prompt asks for it again.
        draw(lockView(create), 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", text(create, R.id.gesturepwd_create_text));
        draw(lockView(create), 0, 1, 2, 5);
        assertEquals("手势密码设置成功", toast());
        assertTrue(create.isFinishing());
        assertTrue(lock().checkPattern(cells(0, 1, 2, 5)));
        // The create screen's result code is handed back by hand through receiveResult, so the
        // account screen's result handling runs and updates the switch and the modify row.
        shadowOf(info).receiveResult(new Intent(info, CreateGesturePasswordActivity.class),
                shadowOf(create).getResultCode(), null);
        assertTrue(((CheckBox) info.findViewById(R.id.pwdSwitchCbId)).isChecked());
        assertEquals(View.VISIBLE, info.findViewById(R.id.modifyGestureICId).getVisibility());
    }

    /** G1 after registering through the app: too short and a different second drawing are refused. */
    @Test
    public void createAfterRegisterChecksDrawing() {
        String mobile = "13920000002";
        Intent intent = new Intent().putExtra("mobile", mobile);
        // The register screen is built with the mobile in its extras; waitFor then polls until the
        // server holds an SMS code for that number, and that code is typed in.
        RegisterMobileActivity reg = Robolectric.buildActivity(RegisterMobileActivity.class, intent).setup().get();
        waitFor(() -> server.lastSmsCode(mobile) != null);
        type(reg, R.id.codeEtId, server.lastSmsCode(mobile));
        type(reg, R.id.pwdEtId, PWD);
        click(reg, R.id.registerBtnId);
        waitFor(reg::isFinishing);
        CreateGesturePasswordActivity create = follow(reg, CreateGesturePasswordActivity.class);
        // Three cells are below the four-point minimum, so the screen refuses this drawing and
        // does not take it as the first one.
        draw(lockView(create), 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(create, R.id.gesturepwd_create_text));
        draw(lockView(create), 0, 3, 6, 7);
        // The second drawing ends on 4, 5 instead of 6, 7, so it does not match and nothing is
        // saved, as the next assert confirms.
        draw(lockView(create), 0, 3, 4, 5);
        assertEquals("与上次绘制不一致，请重新绘制", text(create, R.id.gesturepwd_create_text));
        assertFalse(lock().savedPatternExists());
        // After the mismatch the screen takes two fresh, equal drawings as the first and second
        // ones.
        draw(lockView(create), 0, 3, 6, 7);
        draw(lockView(create), 0, 3, 6, 7);
        assertTrue(create.isFinishing());
        assertTrue(lock().checkPattern(cells(0, 3, 6, 7)));
    }

    /** G2: the present pattern first (a wrong one counts down), then a new one twice. */
    @Test
    public void modifyGesture() {
        signUp("13920000003", PWD);
        // The pattern is saved directly, skipping the create screen, so the modify screen has an
        // old pattern to check against.
        lock().saveLockPattern(cells(0, 1, 2, 5));
        UserInfoActivity info = userInfo();
        click(info, R.id.modifyGestureICId);
        ModifyGesturePasswordActivity modify = follow(info, ModifyGesturePasswordActivity.class);
        assertEquals("请绘制原手势密码", text(modify, R.id.gesturepwd_create_text));
        // A wrong old pattern leaves 4 tries, and the count is shown in the prompt.
        draw(lockView(modify), 6, 7, 8, 5);
        assertEquals("密码错误，还可以再输入4次", text(modify, R.id.gesturepwd_create_text));
        // The right old pattern moves the screen on to asking for a new pattern of at least four
        // points.
        draw(lockView(modify), 0, 1, 2, 5);
        assertEquals("请绘制手势密码，至少连接4个点", text(modify, R.id.gesturepwd_create_text));
        draw(lockView(modify), 2, 4, 6, 7);
        draw(lockView(modify), 2, 4, 6, 7);
        assertTrue(modify.isFinishing());
        assertTrue(lock().checkPattern(cells(2, 4, 6, 7)));
        // The old pattern no longer matches, so saving the new one replaced it.
        assertFalse(lock().checkPattern(cells(0, 1, 2, 5)));
    }

    /** G3: the login password, checked by the server, turns the lock off; a wrong one is refused. */
    @Test
    public void turnLockOff() {
        signUp("13920000004", PWD);
        lock().saveLockPattern(cells(0, 1, 2, 5));
        UserInfoActivity info = userInfo();
        // With a pattern saved, the switch starts checked, and tapping its row opens a password
        // dialog rather than a new screen.
        CheckBox sw = (CheckBox) info.findViewById(R.id.pwdSwitchCbId);
        assertTrue(sw.isChecked());
        click(info, R.id.pwdSwitchRlId);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.contentEtId)).setText("wrong999");
        d.findViewById(R.id.btn_pos).performClick();
        // The server answers asynchronously, so the test waits for the toast; after a refusal the
        // pattern and the switch stay as they were.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", toast());
        assertTrue(lock().savedPatternExists());
        assertTrue(sw.isChecked());
        ((TextView) d.findViewById(R.id.contentEtId)).setText(PWD);
        d.findViewById(R.id.btn_pos).performClick();
        // The dialog closing marks the server's acceptance; by then the pattern is cleared, the
        // switch is unchecked and the modify row is hidden.
        waitFor(() -> !d.isShowing());
        assertFalse(lock().savedPatternExists());
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, info.findViewById(R.id.modifyGestureICId).getVisibility());
    }

    /** G4: the right pattern lifts the lock and closes the screen. */
    @Test
    public void unlockWithRightPattern() {
        signUp("13920000005", PWD);
        lock().saveLockPattern(cells(0, 4, 8, 7));
        // The lock flag is set by hand so the test can see a correct unlock clear it.
        BaseApplication.getInstance().setLockScreen(true);
        UnlockGesturePasswordActivity unlock = unlockScreen();
        // The mobile shows masked, with the first three and last four digits kept.
        assertEquals("139****0005", text(unlock, R.id.gesturepwd_unlock_name));
        draw(lockView(unlock), 0, 4, 8, 7);
        assertTrue(unlock.isFinishing());
        assertFalse(BaseApplication.getInstance().isLockScreen());
    }

    /** G4: too short is not counted; wrong ones count down; the fifth goes to login, logged out. */
    @Test
    public void unlockFailuresGoToLogin() {
        signUp("13920000006", PWD);
        lock().saveLockPattern(cells(0, 4, 8, 7));
        UnlockGesturePasswordActivity unlock = unlockScreen();
        // Three cells count as too short: a toast appears and no try is used up.
        draw(lockView(unlock), 0, 4, 8);
        assertEquals("输入长度不够，请重试", toast());
        // Four wrong drawings show the tries left counting down from 4 to 1 in the unlock prompt.
        for (int left = 4; left >= 1; left--) {
            draw(lockView(unlock), 0, 1, 2, 5);
            assertEquals("密码错误，还可以再输入" + left + "次", text(unlock, R.id.gesturepwd_unlock_text));
        }
        draw(lockView(unlock), 0, 1, 2, 5);
        // The fifth wrong drawing starts login for a result, carrying the mobile, and has already
        // cleared the pattern and the registered-user state.
        Intent next = shadowOf(unlock).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13920000006", next.getStringExtra("mobile"));
        assertFalse(lock().savedPatternExists());
        assertFalse(MemoryCache.getInstance().isRegisterUser());
    }

    /**
     * G5: 300 s in the background opens the lock screen on return; 299 s does not. BaseActivity
     * is instrumented so that its System.currentTimeMillis follows the looper's clock.
     */
    @Test
    @Config(instrumentedPackages = "com.valbevo.lemon.android.activity.BaseActivity")
    public void locksAfterFiveMinutesInBackground() {
        signUp("13920000007", PWD);
        lock().saveLockPattern(cells(0, 4, 8, 7));
        // The screen is built in the foreground; background then pauses and stops it, advances the
        // clock, and brings it back.
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class).setup();
        // 299 seconds is just under the limit, so no activity is started on return.
        background(screen, 299);
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // 300 seconds reaches the limit. The unlock screen starts with isFinsh true, unlike
        // unlockScreen, which passes false, and the lock flag is set.
        background(screen, 300);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFinsh", false));
        assertTrue(BaseApplication.getInstance().isLockScreen());
    }

    /** G6: "forgot" logs in again with the stored mobile; login closes the chain. */
    @Test
    public void leaveLockByLoggingInAgain() {
        signUp("13920000008", PWD);
        lock().saveLockPattern(cells(0, 4, 8, 7));
        UnlockGesturePasswordActivity unlock = unlockScreen();
        // The forgot button finishes the unlock screen, clears the saved pattern and starts login.
        click(unlock, R.id.gesturepwd_unlock_forget);
        assertTrue(unlock.isFinishing());
        assertFalse(lock().savedPatternExists());
        LoginActivity login = follow(unlock, LoginActivity.class);
        // Only the password is typed; the final check on MemoryCache shows the login kept the same
        // mobile.
        type(login, R.id.pwdEtId, PWD);
        click(login, R.id.loginBtnId);
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("13920000008", MemoryCache.getInstance().getMobile());
    }

    /** G6: "other account" logs out, clears the pattern and asks for a mobile number. */
    @Test
    public void leaveLockAsAnotherAccount() {
        signUp("13920000009", PWD);
        lock().saveLockPattern(cells(0, 4, 8, 7));
        UnlockGesturePasswordActivity unlock = unlockScreen();
        // The other-account button finishes the screen, leads to mobile entry, clears the pattern
        // and logs the member out.
        click(unlock, R.id.gesturepwd_unlock_other);
        assertTrue(unlock.isFinishing());
        follow(unlock, MobileActivity.class);
        assertFalse(lock().savedPatternExists());
        assertFalse(MemoryCache.getInstance().isRegisterUser());
    }

    /** Draws cells (row * 3 + column) with one finger: down on the first, through the rest, up. */
    private static void draw(LockPatternView view, int... cells) {
        // Touch points are fractions of the view's size, so on an unlaid-out view every touch
        // would land at 0,0; the assert catches this before any event is sent.
        assertTrue("view not laid out", view.getWidth() > 0 && view.getHeight() > 0);
        // All events share one down time, and event i is stamped i * 50 ms after it, so the view
        // sees one continuous gesture.
        long down = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: one event per cell plus a final UP that reuses the
        // last cell through Math.min. For 0, 1, 2, 5 this gives DOWN on 0, MOVE on 1, 2 and 5, and
        // UP on 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Cell c is column c % 3 and row c / 3, and adding 0.5 aims at the centre of that
            // third. For cell 5 on a 300 by 300 view, x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
            MotionEvent e = MotionEvent.obtain(down, down + i * 50, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling the main looper runs the work posted after the gesture, so later assertions see
        // the updated text and state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the app for the given seconds (app out of the foreground), then comes back. */
    private static void background(ActivityController<?> c, int seconds) {
        ActivityManager am = (ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Importance is set to cached before stop and back to foreground before restart, so each
        // lifecycle step sees the process state that a real trip out and back would show.
        c.pause();
        process(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        c.stop();
        // The long literal keeps seconds * 1000 in long arithmetic.
        idleFor(seconds * 1000L);
        process(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        c.restart().start().resume();
    }

    /**
     * Replaces the shadow ActivityManager's process list with one entry for this app's package at
     * the given importance.
     */
    private static void process(ActivityManager am, int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = BaseApplication.getInstance().getPackageName();
        p.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    private static UserInfoActivity userInfo() {
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private static UnlockGesturePasswordActivity unlockScreen() {
        Intent intent = new Intent(BaseApplication.getInstance(), UnlockGesturePasswordActivity.class)
                .putExtra("isFinsh", false);
        return Robolectric.buildActivity(UnlockGesturePasswordActivity.class, intent).setup().get();
    }

    private static LockPatternView lockView(Activity a) {
        // The create and modify screens share the create lock view id; only the unlock screen has
        // its own.
        int id = a instanceof UnlockGesturePasswordActivity ? R.id.gesturepwd_unlock_lockview
                : R.id.gesturepwd_create_lockview;
        return (LockPatternView) a.findViewById(id);
    }

    private static LockPatternUtils lock() {
        return BaseApplication.getInstance().getLockPatternUtils();
    }

    /**
     * Index i maps to row i / 3 and column i % 3, the same layout draw uses. So cells(0, 4, 8, 7)
     * is the main diagonal followed by the bottom middle cell.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        LockPatternView.Cell[] out = new LockPatternView.Cell[cells.length];
        for (int i = 0; i < cells.length; i++) {
            out[i] = LockPatternView.Cell.of(cells[i] / 3, cells[i] % 3);
        }
        return Arrays.asList(out);
    }
}
