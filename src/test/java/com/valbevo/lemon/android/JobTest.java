package com.valbevo.lemon.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.stubserver.StubServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the replacement server of stubs/server runs on loopback and the app's
 * base URL points at it before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final StubServer server = StubServer.start();

    static {
        System.setProperty("lemon.base_url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds: replies arrive on loopj's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next toast and gives its text. */
    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Registers a new user through the app's own MemberCtr (SMS code, then register), which logs
     * the app in as that user, as the register screen does.
     */
    protected static void signUp(String mobile, String password) {
        final String[] failure = new String[1];
        final boolean[] done = new boolean[1];
        MemberCtr ctr = new MemberCtr(new ActivityListener() {
            @Override
            public void onAPIDataSuccess(String serviceCode) {
                done[0] = true;
            }

            @Override
            public void onAPIDataFailure(ApiResponse response, String failureCode, String msg) {
                failure[0] = failureCode + " " + msg;
            }
        });
        ctr.sendGetSMSVerifyCodeRequest(mobile, "register", "txt");
        waitFor(() -> done[0] || failure[0] != null);
        done[0] = false;
        ctr.sendMobileRegisterRequest(mobile, server.lastSmsCode(mobile), password, null);
        waitFor(() -> done[0] || failure[0] != null);
        if (failure[0] != null) {
            throw new AssertionError("sign-up failed: " + failure[0]);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
