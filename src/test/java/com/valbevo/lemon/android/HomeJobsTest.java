/*
 * Exercises the home screen, its product tab and its partner tab under Robolectric, with expected
 * links built on server.baseUrl(). Each test builds MainBrowserActivity, waits for data to arrive,
 * and checks the rendered rows, banners and notice popup, along with the intents that taps start.
 * The private helpers stand in for gestures and callbacks the tests cannot produce through touch.
 * scrollToEnd fakes a scroll that rests on the last row, loaded fakes a finished page load,
 * partnerList finds a pager page by its offset, and startedOf drains the started-intent queue to
 * pick out one activity. Row counts go through items, which leaves out the pull header.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MillionFinancialWebViewActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.activity.WebViewActivity;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs H1-H7: the home, product and partner-product tabs and the pages they open. */
public class HomeJobsTest extends JobTest {

    @Test
    public void homeShowsProductBannersNoticeAndRefreshesOnPull() {
        // Home data loads asynchronously, so the product name turning non-empty marks the first
        // response.
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> text(main, R.id.productNameTvId).length() > 0);
        assertEquals("稳盈90天", text(main, R.id.productNameTvId));
        assertEquals("8.50%", text(main, R.id.incomeTvId));
        assertEquals("热销", text(main, R.id.sellingPointTvId));
        assertEquals("90天", text(main, R.id.deadlineTvId));
        assertEquals("1000元", text(main, R.id.rateTvId));
        assertTrue(text(main, R.id.yieldTvId).endsWith("人"));
        assertEquals("立即抢购", text(main, R.id.reservationBtnId));
        // The indicator row has two children, matching the two banner positions tapped in
        // bannerOpensItsPage.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.indicatorLLId)).getChildCount());
        // The notice appears as a popup window, so it is read from the application shadow rather
        // than from the activity.
        View notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("系统维护通知", text(notice, R.id.snpTitle1));

        PullToRefreshBase<?> pull = main.findViewById(R.id.refreshSvId);
        // After the pull the header shows the refreshing label, then goes back to the pull label
        // once the reload ends, which is what the wait checks for.
        pull(pull);
        assertEquals("正在刷新…", text(pull, R.id.pull_to_refresh_text));
        waitFor(() -> "下拉刷新".equals(text(pull, R.id.pull_to_refresh_text)));
    }

    @Test
    public void homeOfflineOffersRetry() {
        // The default network is turned off before setup, so the first load fails.
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setDefaultNetworkActive(false);
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        // The app reports the missing network a moment later.
        idleFor(200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.listEmptyLLId).getVisibility());
        assertEquals("网络异常，请检查网络设置", text(main, R.id.list_empty_text));
        assertEquals("暂无网络连接，请检查您的网络设置", ShadowToast.getTextOfLatestToast());

        // With the network back on, the retry button reloads, and the content area becomes visible
        // again with the same product.
        net.setDefaultNetworkActive(true);
        click(main, R.id.list_empty_btn);
        waitFor(() -> main.findViewById(R.id.refreshSvId).getVisibility() == View.VISIBLE);
        assertEquals("稳盈90天", text(main, R.id.productNameTvId));
    }

    @Test
    public void bannerOpensItsPage() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> text(main, R.id.productNameTvId).length() > 0);
        AdapterView<?> gallery = main.findViewById(R.id.headerGallery);
        // Both taps pass the selected view; only the position argument picks the banner, 0 and
        // then 1.
        View banner = gallery.getSelectedView();
        gallery.performItemClick(banner, 0, 0);
        // startedOf skips any other activity started along the way and returns the first
        // WebViewActivity intent.
        Intent web = startedOf(main, WebViewActivity.class);
        assertEquals(server.baseUrl() + "page/activity", web.getStringExtra("INTENT_TAG_WEBVIEW_URL"));

        gallery.performItemClick(banner, 1, 1);
        web = startedOf(main, WebViewActivity.class);
        assertEquals("活动", web.getStringExtra("INTENT_TAG_WEBVIEW_TITLE"));
        assertEquals(server.baseUrl() + "page/invite", web.getStringExtra("INTENT_TAG_WEBVIEW_URL"));
    }

    @Test
    public void productListPagesRefreshesAndOpensProduct() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabfastFound);
        PullToRefreshListView list = main.findViewById(R.id.listLvId);
        ListView rows = list.getRefreshableView();
        // The adapter counts the pull header too, so a count above 1 means at least one product
        // row has arrived.
        waitFor(() -> rows.getAdapter().getCount() > 1);
        assertEquals(20, items(rows));
        // The row name joins the product name and the selling point with two spaces.
        assertEquals("稳盈90天  热销", text(row(rows, 0), R.id.nameTvId));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.productLabelIvId).getVisibility());

        // Reaching the end loads the next page, which here adds one row, for 21 in all.
        scrollToEnd(list);
        waitFor(() -> items(rows) > 20);
        assertEquals(21, items(rows));
        assertEquals("稳盈往期21号", text(row(rows, 20), R.id.nameTvId));

        // A pull goes back to the first page, dropping the extra row so the count returns to 20.
        pull(list);
        waitFor(() -> items(rows) == 20);

        // Positions given to performItemClick include the pull header, so position 3 is the third
        // product.
        rows.performItemClick(row(rows, 2), 3, 3);
        Activity detail = follow(main, ProductDetailActivity.class);
        // The detail screen shows "--" until its data arrives, so the wait ends once the term is
        // filled in.
        waitFor(() -> !"--".equals(text(detail, R.id.investTvId)));
        assertEquals("稳盈180天", text(detail, R.id.titleNameTvId));
    }

    @Test
    public void productDetailShowsFiguresRowsAndEnd() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> text(main, R.id.productNameTvId).length() > 0);
        click(main, R.id.recommendProductRlId);
        Activity detail = follow(main, ProductDetailActivity.class);
        waitFor(() -> !"--".equals(text(detail, R.id.investTvId)));
        assertEquals("8.50%", text(detail, R.id.incomeTvId));
        assertEquals("剩余可投金额", text(detail, R.id.balanceDescTvId));
        // The remaining amount varies, so only its form is checked: digits, a point and two
        // decimals.
        assertTrue(text(detail, R.id.balanceTvId).matches("\\d+\\.\\d\\d"));
        assertEquals("投资期限", text(detail, R.id.investDescTvId));
        assertEquals("90天", text(detail, R.id.investTvId));
        assertEquals("立即抢购", text(detail, R.id.rstBtnId));
        ListView rowsList = detail.findViewById(R.id.baiscDescLvId);
        assertEquals(4, rowsList.getAdapter().getCount());
        View guarantee = row(rowsList, 3);
        assertEquals("资金保障", text(guarantee, R.id.nameItemTvId));
        // The tap goes to the value view inside the fourth row, not to the row itself.
        guarantee.findViewById(R.id.valueItemTvId).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals("保障说明", web.getStringExtra("INTENT_TAG_WEBVIEW_TITLE"));
        assertEquals(server.baseUrl() + "page/guarantee", web.getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        ListView assets = detail.findViewById(R.id.assetDescLvId);
        assets.performItemClick(row(assets, 1), 1, 1);
        web = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.baseUrl() + "page/risk", web.getStringExtra("INTENT_TAG_WEBVIEW_URL"));

        // A sold-out product: its end shows and the button leads nowhere.
        Activity ended = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(ended, R.id.tabfastFound);
        // pullList gets a fresh product list on a second home screen, whose fifth product is
        // ended.
        ListView rows = pullList(ended, R.id.listLvId);
        waitFor(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(row(rows, 4), 5, 5);
        Activity soldOut = follow(ended, ProductDetailActivity.class);
        waitFor(() -> !"--".equals(text(soldOut, R.id.investTvId)));
        assertEquals("融资结束", text(soldOut, R.id.balanceDescTvId));
        assertEquals("已结束", text(soldOut, R.id.rstBtnId));
        click(soldOut, R.id.rstBtnId);
        // Tapping the ended button starts nothing.
        assertNull(shadowOf(soldOut).getNextStartedActivity());
    }

    @Test
    public void partnerTabsListTheirTypeAndLoadMore() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabBrokerage);
        ViewPager pager = main.findViewById(R.id.mfPager);
        ListView trust = partnerList(pager, 0);
        waitFor(() -> trust.getAdapter() != null && items(trust) > 0);
        // The trust page holds 10 rows, and loading more adds exactly one, an 11th.
        assertEquals(10, items(trust));
        assertEquals("集合信托一号", text(row(trust, 0), R.id.mfiName));
        assertEquals("9.5%", text(row(trust, 0), R.id.mfiTv1));
        // The ListView's parent is its PullToRefreshListView, which receives the scroll callbacks.
        scrollToEnd((PullToRefreshListView) trust.getParent());
        waitFor(() -> items(trust) == 11);
        assertEquals("集合信托十一号", text(row(trust, 10), R.id.mfiName));

        click(main, R.id.mftManagement);
        ListView management = partnerList(pager, 1);
        waitFor(() -> management.getAdapter() != null && items(management) > 0);
        assertEquals(1, items(management));
        assertEquals("稳健资管计划", text(row(management, 0), R.id.mfiName));
        click(main, R.id.mftPlacement);
        ListView placement = partnerList(pager, 2);
        waitFor(() -> placement.getAdapter() != null && items(placement) > 0);
        // The placement row name joins the product name and the bank with two spaces.
        assertEquals("大额定存  示例银行", text(row(placement, 0), R.id.mfiName));
    }

    @Test
    public void placementLoadMoreAsksForItsOwnNextPage() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabBrokerage);
        click(main, R.id.mftPlacement);
        ListView placement = partnerList(main.findViewById(R.id.mfPager), 2);
        waitFor(() -> placement.getAdapter() != null && items(placement) > 0);
        // The first load-more brings the placement list from its first page up to 20 rows.
        scrollToEnd((PullToRefreshListView) placement.getParent());
        waitFor(() -> items(placement) == 20);
        // Page 3 follows only from the placement tab's own page count.
        scrollToEnd((PullToRefreshListView) placement.getParent());
        waitFor(() -> items(placement) == 21);
        assertEquals("大额定存二十一号  示例银行", text(row(placement, 20), R.id.mfiName));
    }

    @Test
    public void partnerPageOpensLinksInsideAndWalksBack() {
        MillionFinancialWebViewActivity page = openPartnerPage();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "page/mf-trust", shadowOf(web).getLastLoadedUrl());
        assertEquals("集合信托一号", text(page, R.id.titleNameTvId));
        loaded(web);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mfwvAppointment).getVisibility());

        String inner = server.baseUrl() + "page/risk";
        // The client returns true for the inner link and loads it in the same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inner));
        assertEquals(inner, shadowOf(web).getLastLoadedUrl());
        loaded(web);
        // On a non-product page the appointment button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.mfwvAppointment).getVisibility());

        // With history present, back returns to the previous page instead of closing; the back
        // icon closes the page regardless.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(server.baseUrl() + "page/mf-trust", web.getUrl());
        assertFalse(page.isFinishing());
        click(page, R.id.backIvId);
        assertTrue(page.isFinishing());
    }

    @Test
    public void reservingNeedsLoginThenSucceedsOnce() {
        // Starting logged out makes the reserve tap lead to mobile entry instead of the server.
        MemoryCache.getInstance().resetCurrentMember();
        MillionFinancialWebViewActivity page = openPartnerPage();
        click(page, R.id.mfwvAppointment);
        follow(page, MobileActivity.class);

        signUp("13930001701", "abc123");
        // Toasts are reset so the wait ends on a new toast and not on one left over from sign-up.
        ShadowToast.reset();
        click(page, R.id.mfwvAppointment);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The success toast uses a custom view, so its title and content are read by their text
        // ids.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("恭喜! 预约成功", text(toast, R.id.titleTvId));
        assertEquals("我们将尽快与您联系", text(toast, R.id.contentTvId));

        ShadowToast.reset();
        // A second reservation of the same product is refused.
        click(page, R.id.mfwvAppointment);
        assertEquals("您已预约过该产品", waitForToast());
    }

    /** From the partner tab's first row, as a user taps it. */
    private static MillionFinancialWebViewActivity openPartnerPage() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        click(main, R.id.tabBrokerage);
        ListView trust = partnerList(main.findViewById(R.id.mfPager), 0);
        waitFor(() -> trust.getAdapter() != null && items(trust) > 0);
        // Position 1 is the first row after the pull header.
        trust.performItemClick(row(trust, 0), 1, 1);
        return follow(main, MillionFinancialWebViewActivity.class);
    }

    /** The list of a pager page: pages sit side by side, a pager's width apart. */
    private static ListView partnerList(ViewPager pager, int page) {
        // The one-slot array lets the lambda store what it finds, since captured locals must be
        // effectively final.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // Page n sits n pager widths from the left. While the width is still 0, every page
                // would match offset 0, so nothing is taken until the pager is laid out.
                if (pager.getWidth() > 0 && child.getLeft() == page * pager.getWidth()) {
                    found[0] = ((PullToRefreshListView) child.findViewById(R.id.listLvId)).getRefreshableView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Rows of the list, leaving out the pull header. */
    private static int items(ListView list) {
        // A list that holds only the header counts as zero.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** A scroll that comes to rest with the last row on screen, as the list reports it. */
    private static void scrollToEnd(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // The list is told the last row (count minus 1) is the first visible one, with one row
        // visible out of count, so it sees its end on screen; the idle state then starts the load.
        list.onScroll(view, view.getCount() - 1, 1, view.getCount());
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web view's page has loaded: it enters the history and the client hears of it. */
    private static void loaded(WebView web) {
        // The last loaded URL is pushed into the shadow's history, which is what lets back return
        // to the previous page.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The client's page-load callbacks then run, which is where the appointment button's
        // visibility is set.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity of that class among those started from the given one. */
    private static Intent startedOf(Activity from, Class<?> expected) {
        Intent next;
        // Each call removes one intent from the queue, so earlier intents of other classes are
        // used up; an empty queue ends in the assertion error.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(expected.getName())) {
                return next;
            }
        }
        throw new AssertionError("expected " + expected.getSimpleName());
    }
}
