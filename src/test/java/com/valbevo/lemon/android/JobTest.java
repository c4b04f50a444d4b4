package com.valbevo.lemon.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevo.lemon.android.activity.AccountBalanceActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.net.HttpUtil;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.stubserver.StubServer;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Base of the job tests: the replacement server of stubs/server runs on loopback and the app's
 * base URL points at it before any app class reads it. Below, the helpers that several job tests use.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final StubServer server = StubServer.start();

    /** The password pad's digit keys, 0 to 9. */
    private static final int[] KEYS = {R.id.kvZero, R.id.kvOne, R.id.kvTwo, R.id.kvThree, R.id.kvFour,
            R.id.kvFive, R.id.kvSix, R.id.kvSeven, R.id.kvEight, R.id.kvNine};

    static {
        System.setProperty("lemon.base_url", server.baseUrl());
    }

    /**
     * Lets the replies still on their way arrive in the test that asked for them, not in the next
     * one: waits until loopj's threads and then ImageLoader's are idle, then runs the main looper.
     */
    @After
    public void drainReplies() throws Exception {
        Field client = HttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        waitFor(() -> pool.getActiveCount() == 0);
        Field engine = ImageLoader.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object images = engine.get(ImageLoader.getInstance());
        for (String name : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
            Field executor = images.getClass().getDeclaredField(name);
            executor.setAccessible(true);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) executor.get(images);
            waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        }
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

    /** Runs the main looper's clock on by ms. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the next toast and gives its text. */
    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest toast's text, white custom toasts included. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View white = t.getView() == null ? null : t.getView().findViewById(R.id.wtMsg);
        return white != null ? ((TextView) white).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs a user action and gives the text of the toast it leads to. */
    protected static String toastOf(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The screen that an IntentUtils entry opens from a blank host activity. */
    protected static <T extends Activity> T openVia(Consumer<Activity> entry, Class<T> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        entry.accept(host);
        return follow(host, screen);
    }

    /** The account screen, opened through IntentUtils.entryUserInfo. */
    protected static UserInfoActivity openAccount() {
        return openVia(IntentUtils::entryUserInfo, UserInfoActivity.class);
    }

    /** The main screen switched to the Mine tab, as the user does. */
    protected static Activity mineTab() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabMe);
        return main;
    }

    /** The main screen on its Mine tab, once the config it fetches at start has come. */
    protected static MainBrowserActivity mineTabWithConfig() {
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainBrowserActivity.class)).setup().get();
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != null);
        click(main, R.id.tabMe);
        return main;
    }

    /** Signs up and opens the account screen from the Mine tab's account icon, as the user does. */
    protected static UserInfoActivity signUpAndOpenAccount(String mobile) {
        signUp(mobile, "abc123");
        MainBrowserActivity main = mineTabWithConfig();
        click(main, R.id.titleRigthIv);
        return follow(main, UserInfoActivity.class);
    }

    /** The balance screen, opened from the Mine tab's balance row. */
    protected static Activity balanceScreen() {
        Activity mine = mineTab();
        click(mine, R.id.mmMyBalance);
        return follow(mine, AccountBalanceActivity.class);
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

    /** Sets the text of the view of that id. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types into the edit field of one included form row. */
    protected static void fill(Activity a, int rowId, String value) {
        ((TextView) a.findViewById(rowId).findViewById(R.id.nameEtId)).setText(value);
    }

    /** Clicks a view and lets the main looper run what the click posted. */
    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of that id on the screen. */
    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Clicks the view of that id under root. */
    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** Clicks the view of that id in the dialog. */
    protected static void click(Dialog d, int id) {
        click(d.findViewById(id));
    }

    /** Clicks a view the way a finger can: only while it takes clicks. */
    protected static void press(Activity a, int id) {
        assertTrue("not clickable", a.findViewById(id).isClickable());
        click(a, id);
    }

    /** Presses a view and gives the text of the toast it leads to. */
    protected static String pressForToast(Activity a, int id) {
        return toastOf(() -> press(a, id));
    }

    /** Taps the digits on the password pad of a dialog. */
    protected static void pin(Dialog pad, String digits) {
        for (char c : digits.toCharArray()) {
            click(pad, KEYS[c - '0']);
        }
    }

    /** The text of the view of that id on the screen. */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the view of that id in the dialog. */
    protected static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /** The text of the view of that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's string resource. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for a showing dialog that holds the view id. */
    protected static Dialog awaitDialog(int id) {
        return awaitDialog(d -> d.findViewById(id) != null);
    }

    /** Waits for a showing app alert whose message contains msg. */
    protected static Dialog awaitAlert(String msg) {
        return awaitDialog(d -> {
            TextView t = d.findViewById(R.id.txt_msg);
            return t != null && t.getText().toString().contains(msg);
        });
    }

    /** Waits for a showing dialog that matches; the latest shown of them. */
    protected static Dialog awaitDialog(Predicate<Dialog> match) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && match.test(d)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger pulling the view down by 600 px and letting go. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The list inside a pull-to-refresh list. */
    protected static ListView pullList(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Rows in a pull-to-refresh list (its pull header left out). */
    protected static int listed(Activity a, int id) {
        ListView list = pullList(a, id);
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
    }

    /** Row i of a pull-to-refresh list, as the list would show it. */
    protected static View row(Activity a, int id, int i) {
        return row(pullList(a, id), i);
    }

    /** Row i of a list after its headers, as the list would show it. */
    protected static View row(ListView list, int i) {
        int position = i + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps row i of a pull-to-refresh list. */
    protected static void tapRow(Activity a, int id, int i) {
        ListView list = pullList(a, id);
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), position, position);
        shadowOf(a.getMainLooper()).idle();
    }

    /** Whether a RedPointImageView draws its red point (legacy graphics: the drawn circle). */
    protected static boolean dotShown(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).hasDrawnCircle();
    }

    /** Whether the view, drawn, shows its red dot at the top right (native graphics: the pixel). */
    protected static boolean redDot(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int r = Math.min(v.getWidth(), v.getHeight()) / 8;
        return bitmap.getPixel(v.getWidth() - r, r) == Color.RED;
    }

    /** A form POST to the server as another device sends it; gives the status code. */
    protected static int post(String path, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().readAllBytes();
        return connection.getResponseCode();
    }

    /** Sends one request through the app's MemberCtr; null on success, else the app's message. */
    protected static String run(Consumer<MemberCtr> send) {
        return run(send, ctr -> null);
    }

    /** As run(send), but on success gives what result reads from the controller (null if nothing). */
    protected static String run(Consumer<MemberCtr> send, Function<MemberCtr, Object> result) {
        final String[] out = new String[2];
        final MemberCtr[] ctr = new MemberCtr[1];
        ctr[0] = new MemberCtr(new ActivityListener() {
            @Override
            public void onAPIDataSuccess(String tag) {
                Object value = result.apply(ctr[0]);
                out[0] = value == null ? "" : String.valueOf(value);
            }

            @Override
            public void onAPIDataFailure(ApiResponse r, String msg, String tag) {
                out[1] = msg;
            }
        });
        send.accept(ctr[0]);
        waitFor(() -> out[0] != null || out[1] != null);
        return out[1] != null ? out[1] : out[0].isEmpty() ? null : out[0];
    }

    /** Waits for one reply of an app controller; fails with the app's message when it fails. */
    protected static final class Reply implements ActivityListener {
        private boolean done;
        private String failure;

        @Override
        public void onAPIDataSuccess(String requestTag) {
            done = true;
        }

        @Override
        public void onAPIDataFailure(ApiResponse response, String error, String requestTag) {
            failure = requestTag + ": " + error;
        }

        void await() {
            waitFor(() -> done || failure != null);
            if (failure != null) {
                throw new AssertionError(failure);
            }
            done = false;
        }
    }

    /** A picked image's content URI that the album's provider has no row for (say, deleted meanwhile). */
    protected static Uri goneImage() {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(projection);
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return Uri.parse("content://media/external/images/media/1");
    }

    /** An 18-digit ID number made from the mobile, so each user has their own. */
    protected static String idOf(String mobile) {
        return "1101011990" + mobile.substring(3);
    }

    /** A card number made from the mobile, so each user has their own. */
    protected static String cardOf(String mobile) {
        return "622202" + mobile;
    }

    /** Binds a card through MemberCtr with the SMS code the bank sends. */
    protected static void bindCard(String mobile, String name, String idcard, String number) {
        Reply reply = new Reply();
        MemberCtr ctr = new MemberCtr(reply);
        ctr.sendBindBankCardRequest(name, idcard, number);
        reply.await();
        ctr.sendBindBankCardConfirmRequest(number, server.lastSmsCode(mobile));
        reply.await();
    }

    /** Binds the user's own card (张三, idOf, cardOf) through MemberCtr and reloads the member. */
    protected static void bindCard(String mobile) {
        bindCard(mobile, "张三", idOf(mobile), cardOf(mobile));
        Reply reply = new Reply();
        new MemberCtr(reply).sendUserInfoRequest();
        reply.await();
    }

    /** Buys through ProductCtr, paid by the bound card (the bank pays), and reloads the member. */
    protected static void buyByCard(String mobile, int productId, String amount, int couponId) {
        Reply reply = new Reply();
        ProductCtr ctr = new ProductCtr(reply);
        ctr.sendApplyBuyRequest(productId, amount, couponId);
        reply.await();
        String sn = ctr.getOrder().getOrder_sn();
        ctr.sendApplyPaymentRequest(sn, cardOf(mobile));
        reply.await();
        server.setBankPays(true);
        ctr.sendConfirmPaymentRequest(sn, cardOf(mobile), 1, null, server.lastSmsCode(mobile));
        reply.await();
        server.setBankPays(false);
        new MemberCtr(reply).sendUserInfoRequest();
        reply.await();
    }

    /** Sets the trade password 123456 through MemberCtr. */
    protected static void setTradePassword() {
        Reply reply = new Reply();
        new MemberCtr(reply).sendSettingTradePwdRequest("123456");
        reply.await();
    }

    /** Asks to withdraw through AssetsCtr; the state is not polled, so the money stays frozen. */
    protected static void withdrawUnpolled(String mobile, String money) {
        Reply reply = new Reply();
        new AssetsCtr(reply).sendPostAccountWithdraw(cardOf(mobile), money, "123456");
        reply.await();
    }
}
