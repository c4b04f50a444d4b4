/*
 * Checks the coupon list and coupon picker, the message center, the home notice pop-up and the
 * news dots against the test server. Some tests drive the screens. Others call CouponCtr and
 * ProductCtr directly, passing a Reply and awaiting it before reading the controller's results, so
 * each request has finished before the next one starts. The buy screen is opened with a product
 * fetched by ProductCtr and passed as the "product" extra, and a picked coupon is handed back with
 * receiveResult. The dot test depends on order: the config is refreshed first, then each screen is
 * seen, and the main screen is resumed before each check.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;

import com.valbevo.lemon.android.activity.BuyActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.TidingListActivity;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.service.CouponCtr;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.MemoryCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Jobs C1-C2 (coupons) and M1-M3 (messages and the news dots). */
public class CouponMessageJobsTest extends JobTest {

    /** C1: the current coupons, and through the last row's link the used ones. */
    @Test
    public void myCouponsListCurrentThenHistory() {
        String mobile = "13940000301";
        signUp(mobile, "abc123");
        bindCard(mobile);
        // The purchase uses up the new-user coupon, which moves it to history and leaves one
        // current coupon.
        buyByCard(mobile, 1, "1000", couponId("新手红包"));
        Activity mine = mineTab();
        click(mine, R.id.mm_my_ticket);
        MyCouponsActivity coupons = follow(mine, MyCouponsActivity.class);
        // At first there is one row: the current coupon, whose row carries the history link.
        waitFor(() -> listed(coupons, R.id.listLvId) == 1);
        View current = row(coupons, R.id.listLvId, 0);
        assertEquals("投资红包", text(current, R.id.cliCouponName));
        assertEquals("￥50", text(current, R.id.cliMoney));
        // The coupon is valid for 30 days from today.
        assertEquals("有效期至：" + LocalDate.now().plusDays(30), text(current, R.id.cliCouponEndTime));
        assertEquals("查看历史优惠券", text(current, R.id.cliHistory));

        // Tapping the link adds the used coupons, so the list grows to two rows, with the used one
        // second.
        current.findViewById(R.id.cliHistory).performClick();
        waitFor(() -> listed(coupons, R.id.listLvId) == 2);
        View used = row(coupons, R.id.listLvId, 1);
        assertEquals("新手红包", text(used, R.id.cliCouponName));
        assertEquals("已使用", text(used, R.id.isUse));
    }

    /** C1: a refresh that fails keeps the coupons listed and ends the pull. */
    @Test
    public void failedCouponRefreshKeepsTheList() {
        signUp("13940000303", "abc123");
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        // Two rows are listed before the refresh.
        waitFor(() -> listed(coupons, R.id.listLvId) == 2);
        View list = coupons.findViewById(R.id.listLvId);
        // With the server down, the pull fails with the busy toast, and finally brings the server
        // back even if the assertion fails.
        server.setApiDown(true);
        try {
            assertEquals("服务器太累了，请重试", toastOf(() -> pull(list)));
        } finally {
            server.setApiDown(false);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        // The pull header is back at its idle text, which shows the pull has ended.
        assertEquals("下拉刷新", text(list, R.id.pull_to_refresh_text));
    }

    /** C2: the coupon rules that refuse one, then a valid pick and the amount due after it. */
    @Test
    public void couponPickedForPurchaseUnderItsRules() {
        signUp("13940000302", "abc123");
        Reply reply = new Reply();
        ProductCtr products = new ProductCtr(reply);
        // Product 1 is bought with the new-user coupon, which uses it up; the product's details
        // are then fetched for the buy screen's intent.
        products.sendApplyBuyRequest(1, "1000", couponId("新手红包"));
        reply.await();
        products.sendGetProductDetailRequest(1);
        reply.await();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class)
                .putExtra("product", products.getProduct());
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        fill(buy, R.id.buyMoney, "1000");
        MyCouponsActivity picker = pickCoupon(buy);
        // With 1000 typed, row 0 needs at least 5000 and row 1 does not apply to this product;
        // both refusals leave the picker open.
        assertEquals("投资金额满5000.0元才可使用", toastOf(() -> tapRow(picker, R.id.listLvId, 0)));
        assertEquals("当前项目不可使用该优惠券", toastOf(() -> tapRow(picker, R.id.listLvId, 1)));
        assertFalse(picker.isFinishing());

        // At 5000, row 0 applies and takes 50 off, so 5000 - 50 leaves 4950.0 due.
        fill(buy, R.id.buyMoney, "5000");
        MyCouponsActivity again = pickCoupon(buy);
        tapRow(again, R.id.listLvId, 0);
        assertTrue(again.isFinishing());
        // receiveResult hands the picker's result to the buy screen, as the system would.
        shadowOf(buy).receiveResult(again.getIntent(), shadowOf(again).getResultCode(),
                shadowOf(again).getResultIntent());
        assertEquals("投资红包", text(buy.findViewById(R.id.bmUseCoupon), R.id.rightItemTvId));
        assertEquals("实付4950.0元", text(buy, R.id.buyOKBtnId));
    }

    /** C2 again: a coupon picked in place of the one picked before is the only row shown picked. */
    @Test
    public void couponPickedAgainReplacesTheEarlierPick() {
        signUp("13940002509", "abc123");
        Reply reply = new Reply();
        ProductCtr products = new ProductCtr(reply);
        products.sendGetProductDetailRequest(1);
        reply.await();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class)
                .putExtra("product", products.getProduct());
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        fill(buy, R.id.buyMoney, "5000");
        MyCouponsActivity picker = pickCoupon(buy);
        tapRow(picker, R.id.listLvId, 0);
        shadowOf(buy).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        MyCouponsActivity again = pickCoupon(buy);
        tapRow(again, R.id.listLvId, 1);
        // After row 0 is picked and then row 1, only row 1 shows the select mark.
        assertEquals(View.GONE, row(again, R.id.listLvId, 0).findViewById(R.id.cliSelect).getVisibility());
        assertEquals(View.VISIBLE, row(again, R.id.listLvId, 1).findViewById(R.id.cliSelect).getVisibility());
    }

    /** C1's list paged by fewer than 20: a full page offers the next, which the load-more then adds. */
    @Test
    public void couponPagesSmallerThanTwentyLoadOn() {
        signUp("13940002512", "abc123");
        Reply reply = new Reply();
        CouponCtr ctr = new CouponCtr(reply);
        // Here the fifth argument is the page and the sixth its size. One coupon fills a page of
        // one, so isHasMore is set, and the next page adds the second coupon, two in all.
        ctr.sendCouponList(0, 0, null, 0, 1, 1);
        reply.await();
        assertTrue(ctr.isHasMore());
        ctr.sendCouponList(0, 0, null, 0, ctr.getCurrentPage() + 1, 1);
        reply.await();
        assertEquals(2, ctr.getCouponList().getCouponList().size());
    }

    /** M1: the message center lists the notices, opened from the home screen's message icon. */
    @Test
    public void messageCenterListsNotices() {
        Activity home = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        // The title's right icon opens the message center.
        click(home, R.id.titleRigthIv);
        TidingListActivity tidings = follow(home, TidingListActivity.class);
        // Two notices are listed, and the first row shows the maintenance notice's title, time and
        // text.
        waitFor(() -> listed(tidings, R.id.listLvId) == 2);
        View first = row(tidings, R.id.listLvId, 0);
        assertEquals("系统维护通知", text(first, R.id.tidingName));
        assertEquals("2015-06-18 10:00:00", text(first, R.id.tidingTime));
        assertEquals("本周六凌晨2:00-4:00系统维护，期间暂停交易。", text(first, R.id.tidingContent));
    }

    /** M1: a refresh that fails, the network gone, keeps the notices listed. */
    @Test
    public void failedNoticeRefreshKeepsTheList() {
        TidingListActivity tidings = Robolectric.buildActivity(TidingListActivity.class).setup().get();
        waitFor(() -> listed(tidings, R.id.listLvId) == 2);
        // The connectivity shadow turns off the default network, and idleFor lets the pull run
        // until its toast.
        shadowOf((ConnectivityManager) tidings.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        View list = tidings.findViewById(R.id.listLvId);
        pull(list);
        idleFor(200);
        assertEquals("暂无网络连接，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** M2: the home screen pops the latest notice up once; the next start shows it no more. */
    @Test
    public void homeNoticePopsUpOncePerNotice() {
        Robolectric.buildActivity(MainBrowserActivity.class).setup();
        // The notice pop-up appears once the home screen has loaded the notice, and the know
        // button dismisses it.
        waitFor(() -> latestPopup() != null);
        PopupWindow notice = latestPopup();
        assertTrue(notice.isShowing());
        assertEquals("系统维护通知", text(notice.getContentView(), R.id.snpTitle1));
        notice.getContentView().findViewById(R.id.snpKnow).performClick();
        assertFalse(notice.isShowing());

        Activity again = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> !text(again, R.id.productNameTvId).isEmpty());
        // After the second start has loaded, the latest pop-up is still the same object, so no new
        // pop-up was shown for that notice.
        assertSame(notice, latestPopup());
    }

    /** M3: the message icon's dot until the message center is seen; the Mine tab's until the coupons are. */
    @Test
    public void newsDotsGoOnceTheNewsIsSeen() {
        signUp("13940000304", "abc123");
        ConfigInfo before = MemoryCache.getInstance().getConfigInfo();
        ActivityController<MainBrowserActivity> main = Robolectric.buildActivity(MainBrowserActivity.class).setup();
        // The reference comparison waits until the cached config object has been replaced after
        // sign-up.
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != before);
        // The main screen is paused and resumed before each dot check.
        main.pause().resume();
        View icon = main.get().findViewById(R.id.titleRigthIv);
        assertTrue(dotShown(icon));
        click(main.get(), R.id.titleRigthIv);
        TidingListActivity tidings = follow(main.get(), TidingListActivity.class);
        waitFor(() -> listed(tidings, R.id.listLvId) == 2);
        main.pause().resume();
        // Once the notices have been listed, the icon's dot is gone.
        assertFalse(dotShown(icon));

        click(main.get(), R.id.tabMe);
        View badge = main.get().findViewById(R.id.tabMeRedPoint);
        assertTrue(dotShown(badge));
        click(main.get(), R.id.mm_my_ticket);
        MyCouponsActivity coupons = follow(main.get(), MyCouponsActivity.class);
        waitFor(() -> listed(coupons, R.id.listLvId) == 2);
        main.pause().resume();
        // The new mark must be gone before the Mine tab's badge is checked.
        waitFor(() -> main.get().findViewById(R.id.isNewIvId).getVisibility() == View.GONE);
        assertFalse(dotShown(badge));
    }

    /** Taps the buy screen's coupon row (again while the coupons load) and opens the picker. */
    private static MyCouponsActivity pickCoupon(BuyActivity buy) {
        // The tap is repeated until the buy screen starts an activity; peek leaves the intent in
        // place so follow can take it.
        waitFor(() -> {
            click(buy, R.id.bmUseCoupon);
            return shadowOf(buy).peekNextStartedActivity() != null;
        });
        MyCouponsActivity picker = follow(buy, MyCouponsActivity.class);
        waitFor(() -> listed(picker, R.id.listLvId) == 2);
        return picker;
    }

    private static PopupWindow latestPopup() {
        // Null until any PopupWindow has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The id of the user's current coupon of that name, as CouponCtr reads it. */
    private static int couponId(String name) {
        Reply reply = new Reply();
        CouponCtr ctr = new CouponCtr(reply);
        // Reads page 1 with up to 20 coupons; the first coupon with the name gives the id, and if
        // none matches, an AssertionError fails the test at once.
        ctr.sendCouponList(0, 0, null, 0, 1, 20);
        reply.await();
        for (Coupon coupon : ctr.getCouponList().getCouponList()) {
            if (coupon.getName().equals(name)) {
                return coupon.getId();
            }
        }
        throw new AssertionError("no coupon " + name);
    }
}
