/*
 * Drives the Mine tab and the balance, holding and record screens under a test server, checking
 * the figures each one shows for users set up through the server's own sign-up, card and purchase
 * calls. Most tests start from investor, which leaves 500.00 in the balance and 1000.00 invested,
 * so the expected numbers follow from those two sums. Screens are reached by clicking as a user
 * would and then following the started intent, and results that come back from the server are
 * waited on before they are read.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valbevo.lemon.android.activity.AssetsDetailActivity;
import com.valbevo.lemon.android.activity.BalanceDetailActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.activity.PurchasedAssetDetailActivity;
import com.valbevo.lemon.android.activity.TranscationDetailActivity;
import com.valbevo.lemon.android.activity.TranscationRecordActivity;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** Jobs R1-R7: the Mine tab and the balance, holding and record screens it leads to. */
public class AssetsJobsTest extends JobTest {

    /** R1: logged out the tab asks to log in; logged in it shows the user's figures and coupons. */
    @Test
    public void mineTabShowsLoginPromptThenTheUsersFigures() {
        // Clears the member left by an earlier test so the tab opens in its logged-out state,
        // where the total shows 0.00.
        MemoryCache.getInstance().resetCurrentMember();
        Activity main = mineTab();
        assertEquals("0.00", text(main, R.id.totalAssets));
        click(main, R.id.startMakeMoneyBtn);
        follow(main, MobileActivity.class);

        investor("13940000101");
        Activity mine = mineTab();
        // Waits on the balance first because the figures come back from the server after the tab
        // is built; the other fields are read only once it has arrived.
        waitFor(() -> "500.00".equals(text(mine, R.id.mineBalance)));
        // The total is the 500.00 balance plus the 1000.00 still invested.
        assertEquals("1,500.00", text(mine, R.id.totalAssets));
        assertEquals("2张", text(mine, R.id.bonusCountTvId));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.isNewIvId).getVisibility());
        assertTrue(dotShown(mine.findViewById(R.id.tabMeRedPoint)));
    }

    /** R2: the balance, and the frozen row only while a withdrawal holds money. */
    @Test
    public void balanceScreenShowsFrozenAmountOnlyWhenThereIsOne() {
        investor("13940000102");
        Activity balance = balanceScreen();
        assertEquals("500.00", text(balance, R.id.tvMoneyRed));
        assertEquals(View.GONE, balance.findViewById(R.id.abmFreeze).getVisibility());

        setTradePassword();
        // Holds back 100 of the 500.00 balance, so the screen built afterwards should show 400.00
        // available and 100.00 frozen.
        withdrawUnpolled("13940000102", "100");
        Activity again = balanceScreen();
        waitFor(() -> "400.00".equals(text(again, R.id.tvMoneyRed)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.abmFreeze).getVisibility());
        assertEquals("100.00", text(again, R.id.abmFreezeMoney));
    }

    /** R3: the balance lines, the type filter, and one line's detail closed by back. */
    @Test
    public void balanceDetailsFilterByTypeAndOpenOneLine() {
        investor("13940000103");
        setTradePassword();
        withdrawUnpolled("13940000103", "100");
        Activity balance = balanceScreen();
        click(balance, R.id.tmrRoot);
        BalanceDetailActivity details = follow(balance, BalanceDetailActivity.class);
        // Two lines are expected: the 500.00 that came back from the matured holding and the
        // 100.00 withdrawal.
        waitFor(() -> listed(details, R.id.listLvId) == 2);
        View line = row(details, R.id.listLvId, 1);
        assertEquals("到期回款", text(line, R.id.adliAssetName));
        assertEquals("+500.00", text(line, R.id.adliAsset));
        assertEquals("余额：500.00", text(line, R.id.adliAssetDate));

        click(details, R.id.titleRigthTvId);
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = filter.getContentView().findViewById(R.id.settingsLv);
        // Picks the item at position 2 of the popup's type list; the screen's title button then
        // shows that type's name and the list narrows to the one -100.00 line.
        types.performItemClick(null, 2, 2);
        waitFor(() -> listed(details, R.id.listLvId) == 1);
        assertEquals("提现", text(details, R.id.titleRigthTvId));
        assertEquals("-100.00", text(row(details, R.id.listLvId, 0), R.id.adliAsset));

        tapRow(details, R.id.listLvId, 0);
        waitFor(() -> details.findViewById(R.id.balanceDetailLv) != null);
        View kind = row((ListView) details.findViewById(R.id.balanceDetailLv), 0);
        assertEquals("提现", text(kind, R.id.valueItemTvId));
        // Back closes the open line's detail rather than the screen: the detail list is gone and
        // the filter button is shown again.
        details.onBackPressed();
        shadowOf(details.getMainLooper()).idle();
        assertNull(details.findViewById(R.id.balanceDetailLv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.titleRigthTvId).getVisibility());
    }

    /** R3: an open line's detail stays shown when the screen is made anew, as on rotation. */
    @Test
    public void balanceDetailLineSurvivesRecreation() {
        String mobile = "13940000107";
        signUp(mobile, "abc123");
        bindCard(mobile);
        buyByCard(mobile, 4, "500", -1);
        Activity balance = balanceScreen();
        click(balance, R.id.tmrRoot);
        // Built through a controller instead of follow so that recreate can be called on it below.
        ActivityController<BalanceDetailActivity> details = Robolectric.buildActivity(BalanceDetailActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup();
        waitFor(() -> listed(details.get(), R.id.listLvId) == 1);
        tapRow(details.get(), R.id.listLvId, 0);
        waitFor(() -> details.get().findViewById(R.id.balanceDetailLv) != null);

        // Destroys and rebuilds the activity; details.get() now returns the new instance, so the
        // lookup below reads the rebuilt screen.
        details.recreate();
        ListView kind = details.get().findViewById(R.id.balanceDetailLv);
        assertEquals("到期回款", text(row(kind, 0), R.id.valueItemTvId));
    }

    /** R4: holdings in investment and, on the other tab, the matured ones. */
    @Test
    public void holdingsListInvestedAndMatured() {
        investor("13940000104");
        AssetsDetailActivity assets = holdings();
        View invested = row(page(assets, 0), 0);
        assertEquals("稳盈90天", text(invested, R.id.adliAssetName));
        assertEquals("1000.00", text(invested, R.id.adliAsset));
        // The expected date is computed from today, so the check holds whatever day the test runs.
        assertEquals(LocalDate.now().plusDays(91) + " 到期", text(invested, R.id.adliAssetDate));

        click(assets, R.id.tabDue);
        // The matured page fills only after its tab is clicked, so its adapter is awaited before
        // its first row is read.
        waitFor(() -> page(assets, 1).getAdapter() != null);
        assertEquals("活期理财", text(row(page(assets, 1), 0), R.id.adliAssetName));
    }

    /** R5: one holding's detail, and its link to the product. */
    @Test
    public void holdingDetailShowsAmountAndLinksToProduct() {
        investor("13940000105");
        AssetsDetailActivity assets = holdings();
        ListView list = page(assets, 0);
        list.performItemClick(null, 1, 1);
        PurchasedAssetDetailActivity detail = follow(assets, PurchasedAssetDetailActivity.class);
        assertEquals("稳盈90天", text(detail, R.id.titleNameTvId));
        waitFor(() -> "1000.00".equals(text(detail, R.id.tvMoneyRed)));
        ListView items = detail.findViewById(R.id.padLv);
        // The holding's state is read from the last item of the detail list, whatever the list's
        // length.
        assertEquals("投资中", text(row(items, items.getCount() - 1), R.id.valueItemTvId));
        // The title's right-hand button opens the product; only the started intent's target is
        // checked, and no product screen is built.
        click(detail, R.id.titleRigthTvId);
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** R6 and R7: the records under their month, and one record's detail. */
    @Test
    public void transactionRecordsByMonthOpenTheirDetail() {
        investor("13940000106");
        Activity mine = mineTab();
        click(mine, R.id.mm_transaction_records);
        TranscationRecordActivity records = follow(mine, TranscationRecordActivity.class);
        // Three records are expected: the two purchases and the return of the matured holding.
        waitFor(() -> listed(records, R.id.listLvId) == 3);
        View first = row(records, R.id.listLvId, 0);
        LocalDate today = LocalDate.now();
        assertEquals(String.format("%d年%02d月", today.getYear(), today.getMonthValue()), text(first, R.id.triMonth));
        assertEquals("申购 稳盈90天", text(first, R.id.adliAssetName));
        assertEquals("申购成功", text(first, R.id.adliAssetEarn));
        View repaid = row(records, R.id.listLvId, 1);
        // The second record falls in the same month as the first, so its month label is hidden.
        assertEquals(View.GONE, repaid.findViewById(R.id.triMonth).getVisibility());

        repaid.findViewById(R.id.transactionItem).performClick();
        TranscationDetailActivity detail = follow(records, TranscationDetailActivity.class);
        waitFor(() -> "已回款".equals(text(detail, R.id.tdmResultTitle)));
        ListView items = detail.findViewById(R.id.transactionDetailLv);
        assertEquals("到期回款", text(row(items, 0), R.id.valueItemTvId));
        // Item 2 of the detail holds the amount that came back, the same 500.00 bought into
        // product 4.
        assertEquals("500.00", text(row(items, 2), R.id.valueItemTvId));
    }

    /**
     * Opens the holdings screen from the Mine tab and returns it once the first page has its list
     * adapter.
     */
    private static AssetsDetailActivity holdings() {
        Activity mine = mineTab();
        click(mine, R.id.mm_assets_detail);
        AssetsDetailActivity assets = follow(mine, AssetsDetailActivity.class);
        waitFor(() -> page(assets, 0).getAdapter() != null);
        return assets;
    }

    /** The list on one page of the holdings pager (0 in investment, 1 matured). */
    private static ListView page(Activity assets, int index) {
        // Relies on the pager keeping both pages as children in tab order, so index 1 reaches the
        // matured page.
        View page = ((ViewPager) assets.findViewById(R.id.admPager)).getChildAt(index);
        return ((PullToRefreshListView) page.findViewById(R.id.listLvId)).getRefreshableView();
    }

    /** A user with 500.00 in the balance (a matured holding) and 1000.00 in investment. */
    private static void investor(String mobile) {
        // The 500 bought into product 4 ends up in the balance and the 1000 bought into product 1
        // stays invested as 稳盈90天; tests that read both figures depend on this order and these
        // sums.
        signUp(mobile, "abc123");
        bindCard(mobile);
        buyByCard(mobile, 4, "500", -1);
        buyByCard(mobile, 1, "1000", -1);
    }
}
