package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valbevo.lemon.android.activity.AboutActivity;
import com.valbevo.lemon.android.activity.AccountBalanceActivity;
import com.valbevo.lemon.android.activity.BaseApplication;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.ProductsFragmentActivity;
import com.valbevo.lemon.android.activity.SplashActivity;
import com.valbevo.lemon.android.activity.UnlockGesturePasswordActivity;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.views.gesture.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Start jobs S1-S4: launch, first-run guide, main tab screen, deep links. Mobiles 1394000xxxx. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest extends JobTest {

    @Before
    public void loggedOut() {
        // MemoryCache outlives a test's app; a new install starts with no member.
        MemoryCache.getInstance().resetCurrentMember();
    }

    /** S1: the splash shows, and after 1500 ms (its animation's length) opens the main screen and, for a user with a pattern, the unlock screen. */
    @Test
    public void launchOpensMainAndUnlock() {
        SharedPreferencesUtils.setFristEntry();
        signUp("13940000001", "abc123");
        BaseApplication.getInstance().getLockPatternUtils().saveLockPattern(
                Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 1)));
        SplashActivity splash = launch();
        ImageView image = splash.findViewById(R.id.splashIvId);
        assertEquals(R.drawable.splash, shadowOf(image.getBackground()).getCreatedFromResId());
        idleFor(1500);
        // Newest first: the unlock screen opens over the main screen.
        assertEquals(UnlockGesturePasswordActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainBrowserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** S1: back on the splash before its 1500 ms closes the app; nothing opens afterwards. */
    @Test
    public void backOnSplashOpensNothing() {
        SharedPreferencesUtils.setFristEntry();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idleFor(1500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** S1 with a start image: once the main screen has had the config and cached its image, the next splash shows it. */
    @Test
    public void launchShowsConfiguredStartImage() {
        Robolectric.buildActivity(MainBrowserActivity.class).setup();
        waitFor(() -> !SharedPreferencesUtils.getStringValueByKey(Const.displayKey).isEmpty());
        SplashActivity splash = launch();
        ImageView image = splash.findViewById(R.id.splashIvId);
        assertNull(image.getBackground());
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** S1: a redraw while the splash animation stays on one frame still shows that frame. */
    @Test
    public void splashFrameStaysOnRedraw() {
        SplashActivity splash = launch();
        View animation = splash.findViewById(R.id.splashAnimIvId);
        int frame = drawnAt(animation);
        View splashImage = splash.findViewById(R.id.splashIvId);
        assertNotEquals(((GradientDrawable) splashImage.getBackground()).getColor().getDefaultColor(), frame);
        idleFor(50);
        assertEquals(frame, drawnAt(animation));
    }

    /** S2: a first run shows four guide pages with the start button on the last; it is shown once. */
    @Test
    public void firstRunGuide() {
        SplashActivity splash = launch();
        idleFor(1500);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ViewPager pager = guide.findViewById(R.id.guide);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        idleFor(100);
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                assertNull(start);
                start = button;
            }
        }
        start.performClick();
        idleFor(0);
        assertFalse(guide.isShowing());
        follow(splash, MainBrowserActivity.class);
        assertTrue(splash.isFinishing());

        SplashActivity again = launch();
        idleFor(1500);
        assertSame(guide, ShadowDialog.getLatestDialog());
        follow(again, MainBrowserActivity.class);
    }

    /** S3: four tabs; a tab picked by click and by the refresh-tab broadcast; the Mine tab's dot for new coupons. */
    @Test
    public void mainScreenTabs() {
        signUp("13940000003", "abc123");
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> text(main, R.id.productNameTvId).length() > 0);
        click(main, R.id.tabBrokerage);
        assertNull(main.findViewById(R.id.productNameTvId));
        assertTrue(main.findViewById(R.id.mftTrust).isShown());
        click(main, R.id.tabMe);
        assertEquals(main.getString(R.string.me), text(main, R.id.titleNameTvId));
        // A new member holds unseen starter coupons.
        assertTrue(redDot(main.findViewById(R.id.tabMeRedPoint)));
        GlobalUtils.refreshTab(1);
        idleFor(0);
        assertEquals(main.getString(R.string.title_product), text(main, R.id.titleNameTvId));
        waitFor(() -> pullList(main, R.id.listLvId).getCount() > 1);
    }

    /** S4: a lemon99://product link closes the screens over the main one and switches it to the products tab. */
    @Test
    public void deepLinkToProducts() {
        MainBrowserActivity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Activity link = open("lemon99://product", ProductsFragmentActivity.class).create().get();
        idleFor(0);
        assertTrue(link.isFinishing());
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.title_product), text(main, R.id.titleNameTvId));
    }

    /** S4 while logged out: lemon99://balance asks for the phone number first and closes itself. */
    @Test
    public void deepLinkNeedsLogin() {
        Activity link = open("lemon99://balance", AccountBalanceActivity.class).create().get();
        assertTrue(link.isFinishing());
        follow(link, MobileActivity.class);
    }

    /** S4 while logged out: lemon99://coupon closes itself unsent, so the signed calls after login are answered. */
    @Test
    public void couponLinkLoggedOutThenLogin() {
        Activity link = open("lemon99://coupon", MyCouponsActivity.class).create().get();
        assertTrue(link.isFinishing());
        follow(link, MobileActivity.class);
        signUp("13940000005", "abc123");
        Reply reply = new Reply();
        new MemberCtr(reply).sendUserInfoRequest();
        reply.await();
    }

    /** The colour just inside the view's top left corner, with the whole window drawn as it draws. */
    private static int drawnAt(View view) {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + 2, at[1] + 2);
    }

    private static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), resolve(intent));
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** A VIEW intent for the link, checked to reach the expected screen through the manifest. */
    private static <T extends Activity> ActivityController<T> open(String uri, Class<T> expected) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(expected.getName(), resolve(intent));
        return Robolectric.buildActivity(expected, intent);
    }

    private static String resolve(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

}
