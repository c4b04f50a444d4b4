package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.valbevo.lemon.android.activity.AccountBalanceActivity;
import com.valbevo.lemon.android.activity.LoginActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.activity.SplashActivity;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.LocationManagerV2;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Push jobs P1-P3 and background jobs X1-X5. Mobiles 1394100xxxx. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest extends JobTest {

    private static final String PWD = "abc123";

    @Before
    public void loggedOut() {
        // MemoryCache outlives a test's app; a new install starts with no member.
        MemoryCache.getInstance().resetCurrentMember();
    }

    /** P1: the launch gets a push registration id, the receiver stores it, and register and login send it. */
    @Test
    public void pushRegistrationSent() throws IOException {
        Robolectric.buildActivity(SplashActivity.class).create();
        idleFor(0);
        String id = JPushInterface.getRegistrationID(app());
        assertEquals(id, SharedPreferencesUtils.getRegistrationID());
        signUp("13941000001", PWD);
        assertEquals(id, server.registrationId("13941000001"));

        // Registered on another device, then logged in here.
        String mobile = "13941000002";
        post("v1/system/verificationcode", "mobile", mobile, "scenario", "register", "type", "txt");
        post("v1/user/register", "mobile", mobile, "verifyCode", server.lastSmsCode(mobile), "password", PWD);
        assertNotEquals(id, server.registrationId(mobile));
        GlobalUtils.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("mobile", mobile)).setup().get();
        type(login, R.id.pwdEtId, PWD);
        click(login, R.id.loginBtnId);
        waitFor(login::isFinishing);
        assertEquals(id, server.registrationId(mobile));
    }

    /** P2: an opened notification leads where its action says: at once in front, else after bringing the app up. */
    @Test
    public void openedNotification() {
        signUp("13941000003", PWD);
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        inFront(true);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":\"lemon99://product_detail?id=2\"}");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Product) detail.getSerializableExtra("productDetial")).getId());

        inFront(false);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":\"lemon99://coupon\"}");
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        idleFor(2000);
        assertEquals(MyCouponsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.me), text(main, R.id.titleNameTvId));
    }

    /** P2: a product link whose query goes on after the id opens that product. */
    @Test
    public void productLinkWithMoreParameters() {
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        inFront(true);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"action\":\"lemon99://product_detail?id=2&from=push\"}");
        assertEquals(2, ((Product) shadowOf(main).getNextStartedActivity().getSerializableExtra("productDetial")).getId());
    }

    /** P3: a received logout notification shows its content in the re-login dialog; 关闭 ends the session. */
    @Test
    public void logoutNotification() {
        signUp("13941000004", PWD);
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabMe);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"action\":\"lemon99://logout\",\"content\":\"账号已在别处登录\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已在别处登录", text(dialog, R.id.txt_msg));
        dialog.findViewById(R.id.btn_neg).performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        assertTrue(main.findViewById(R.id.productNameTvId).isShown());
    }

    /** X1: with its time up by the app's rule, the token is refreshed through its route before the call goes out. */
    @Test
    public void expiredTokenRefreshedFirst() {
        signUp("13941000005", PWD);
        Member member = MemoryCache.getInstance().getCurrentMember();
        String token = member.getAccess_token();
        member.setCurrent_time(member.getCurrent_time() - member.getExpires_in());
        MemoryCache.getInstance().setCurrentMember(member);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class,
                new Intent().putExtra("MyCoupons", 0)).setup().get();
        // The starter coupons arrive once the queued call is sent again with the new token.
        settle(() -> pullList(coupons, R.id.listLvId).getCount() > 1);
        assertNotEquals(token, MemoryCache.getInstance().getAccessToken());
    }

    /** X1: 40100 (the server no longer knows the token) and 40200 (a login elsewhere) end the session. */
    @Test
    public void endedSessionLogsOut() throws IOException {
        signUp("13941000006", PWD);
        post("v1/user/logout", "access-token", MemoryCache.getInstance().getAccessToken());
        AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        waitFor(() -> !MemoryCache.getInstance().isRegisterUser());
        assertTrue(balance.isFinishing());
        follow(balance, MobileActivity.class);

        String mobile = "13941000007";
        signUp(mobile, PWD);
        post("v1/user/login", "mobile", mobile, "password", PWD);
        balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录", text(dialog, R.id.txt_msg));
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(MemoryCache.getInstance().isRegisterUser());
        assertEquals(mobile, follow(balance, LoginActivity.class).getIntent().getStringExtra("mobile"));
    }

    /** X1: a stored key that does not load fails the refresh, which ends the session; the next login's calls go out. */
    @Test
    public void unusableKeyEndsSession() {
        signUp("13941000009", PWD);
        Member member = MemoryCache.getInstance().getCurrentMember();
        member.setUser_private_key(null);
        member.setCurrent_time(member.getCurrent_time() - member.getExpires_in());
        MemoryCache.getInstance().setCurrentMember(member);
        AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        waitFor(() -> !MemoryCache.getInstance().isRegisterUser());
        follow(balance, MobileActivity.class);
        signUp("13941000010", PWD);
        Reply reply = new Reply();
        new MemberCtr(reply).sendUserInfoRequest();
        reply.await();
    }

    /** X2: offline, the home tab shows the body cached from its last reply and says there is no network. */
    @Test
    public void cachedHomeWhenOffline() {
        MainBrowserActivity online = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> text(online, R.id.productNameTvId).length() > 0);
        String name = text(online, R.id.productNameTvId);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        MainBrowserActivity offline = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        idleFor(100);
        assertEquals(name, text(offline, R.id.productNameTvId));
        assertEquals("暂无网络连接，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
    }

    /** X3: the main screen fetches the config as it starts and stores it where the screens read it. */
    @Test
    public void configFetchedAtStart() {
        assertNull(SharedPreferencesUtils.getConfigInfo());
        Robolectric.buildActivity(MainBrowserActivity.class).setup();
        waitFor(() -> SharedPreferencesUtils.getConfigInfo() != null);
        ConfigInfo config = MemoryCache.getInstance().getConfigInfo();
        assertEquals(server.baseUrl() + "page/help", config.getHelp_url());
        assertEquals("400-000-0000", config.getCustomer_sevice().getHot_line());
        assertEquals("1.1", config.getVersion_info().getVersion());
    }

    /** X4: the known position and the city the geocoder names give the request's city id (city.db) and the stored position. */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationGivesRequestCity() throws Exception {
        // A new process: the locating singleton is made again for this app.
        Field instance = LocationManagerV2.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildActivity(MainBrowserActivity.class).setup();
        waitFor(() -> SharedPreferencesUtils.getLastRequestLatitude() != 0);
        assertEquals(113.26, SharedPreferencesUtils.getLastRequestLongitude(), 0);
        assertEquals("广州市", SharedPreferencesUtils.getLastRequestCity(1).getLocationCityName());
        Map<String, Object> params = new TreeMap<String, Object>();
        GlobalUtils.setParameter(params);
        assertEquals("105", params.get("city"));
    }

    /** X5: the logout broadcast takes the Mine tab's dot away; logout and login both make the main screen fetch the config again. */
    @Test
    public void loginLogoutBroadcasts() {
        String mobile = "13941000008";
        signUp(mobile, PWD);
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabMe);
        assertTrue(redDot(main.findViewById(R.id.tabMeRedPoint)));
        waitFor(() -> SharedPreferencesUtils.getConfigInfo() != null);
        ConfigInfo config = MemoryCache.getInstance().getConfigInfo();
        GlobalUtils.logout();
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != config);
        assertFalse(redDot(main.findViewById(R.id.tabMeRedPoint)));

        ConfigInfo loggedOut = MemoryCache.getInstance().getConfigInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("mobile", mobile)).setup().get();
        type(login, R.id.pwdEtId, PWD);
        click(login, R.id.loginBtnId);
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != loggedOut);
    }

    /** A geocoding service that names every position 广州市, as the system's does in Chinese. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("广州市");
            return Collections.singletonList(address);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a push SDK broadcast with its extra JSON to the app, as the SDK does. */
    private static void push(String action, String extra) {
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        idleFor(0);
    }

    /** Whether the app's task is the one in front. */
    private static void inFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainBrowserActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                front ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    /** As waitFor, with the clock running too, for replies that post delayed work. */
    private static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(50);
            return condition.getAsBoolean();
        });
    }
}
