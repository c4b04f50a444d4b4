/*
 * Drives the purchase screens under Robolectric against the test server that JobTest exposes as
 * server, with each test signing up its own mobile number. A test signs up and binds a card, then
 * reaches BuyActivity either from the home tab's button (buyScreen) or from a product row's detail
 * page (list, detailOf, buyOf). It types an amount, may pick a coupon through MyCouponsActivity
 * (pickCoupon), and confirms in the agreement pop-up (apply) to reach the payment dialog. From
 * there it pays from the balance with the trade password or by card with an SMS code, then reads
 * the success dialog. State is shared through the MemoryCache singleton and through server
 * switches, which the tests that flip them set back in finally blocks.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.BuyActivity;
import com.valbevo.lemon.android.activity.InvateFriendsWebViewActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.utils.MemoryCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Jobs B1-B6: starting a purchase, the order, paying from the balance or by card, success, abandoning. */
public class BuyJobsTest extends JobTest {

    @Test
    public void buyingAsksForLoginCardAndFirstPurchase() {
        // Clearing the cached member means the first tap meets a logged-out user, so the login
        // screen is expected before any card check.
        MemoryCache.getInstance().resetCurrentMember();
        Activity main = home();
        // The same button is tapped three times as the account first gains a login and then a
        // card; each tap must open the next missing step.
        click(main, R.id.reservationBtnId);
        follow(main, MobileActivity.class);

        String mobile = "13930002101";
        signUp(mobile, "abc123");
        click(main, R.id.reservationBtnId);
        assertEquals("想要赚钱,先添加银行卡!", ShadowToast.getTextOfLatestToast());
        follow(main, BankCardAddActivity.class);

        bindCard(mobile);
        click(main, R.id.reservationBtnId);
        BuyActivity buy = follow(main, BuyActivity.class);
        // The amount field's hint carries the product's rule: a 1000 minimum, then steps of 100.
        assertEquals("1000元起购，100元递增", ((TextView) buy.findViewById(R.id.nameEtId)).getHint().toString());

        // Once a purchase is paid, the first-purchase product is refused.
        buyByCard(mobile, 4, "1", -1);
        // Row 1 of the list is the first-purchase product, which the paid purchase above now rules
        // out.
        Activity detail = detailOf(list(), 1);
        click(detail, R.id.rstBtnId);
        assertEquals("抱歉，该产品为首次购买理财产品的用户专享！", ShadowToast.getTextOfLatestToast());
        // The refusal only toasts, so no activity is started and the next started intent is null.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void orderChecksAmountAndAgreementThenApplies() {
        BuyActivity buy = buyScreen("13930002201");

        // Each tryAmount types, taps buy and reads the latest toast, and the expected texts all
        // differ, so a toast left from the step before would fail here. 500 is under the minimum,
        // 1050 is not a step of 100 above 1000, a leading zero is refused as malformed, and
        // 90000000 is more than the product has left.
        assertEquals("该产品的起投金额为1000元", tryAmount(buy, "500"));
        assertEquals("该产品的起投金额为1000元，每100.0元累加", tryAmount(buy, "1050"));
        assertEquals("请输入正确的购买金额", tryAmount(buy, "0100"));
        assertEquals("投资金额不可超过剩余可投金额", tryAmount(buy, "90000000"));
        // A lone decimal point is no amount, whether typed with the box ticked or ticked after.
        type(buy, R.id.nameEtId, ".");
        assertEquals("预计收益：请输入购买金额", text(buy, R.id.expectedIncome));
        click(buy, R.id.showPwdCbId);
        click(buy, R.id.showPwdCbId);
        assertEquals("请输入正确的购买金额", pressForToast(buy, R.id.buyOKBtnId));
        type(buy, R.id.nameEtId, "1000.456");
        // The field cuts input to two decimals: 1000.456 becomes 1000.45, not the rounded 1000.46.
        assertEquals("1000.45", text(buy, R.id.nameEtId));
        type(buy, R.id.nameEtId, "1000");
        assertEquals("预计收益：20.95", text(buy, R.id.expectedIncome));
        assertEquals("实付1000元", text(buy, R.id.buyOKBtnId));
        // This tap unticks the agreement box, and the button's label turns from the amount due to
        // the plain apply label.
        click(buy, R.id.showPwdCbId);
        assertEquals("确认申购", text(buy, R.id.buyOKBtnId));
        // The coupon row answers once the user's coupons have come.
        ShadowToast.reset();
        // With the box unticked, a tap on the coupon row answers with the agreement toast, but
        // only once the coupons have loaded, so the tap is retried until that toast appears. The
        // reset before it keeps an older toast from passing the check.
        waitFor(() -> {
            click(buy, R.id.bmUseCoupon);
            return "请同意服务协议".equals(ShadowToast.getTextOfLatestToast());
        });
        // The box is ticked again before the coupon pick, and the agreement link's tap starts a
        // web view whose URL extra is read next.
        click(buy, R.id.showPwdCbId);
        click(buy, R.id.ravAgreement);
        assertEquals(server.baseUrl() + "page/buy-agreement",
                shadowOf(buy).getNextStartedActivity().getStringExtra("INTENT_TAG_WEBVIEW_URL"));

        pickCoupon(buy, "新手红包");
        assertEquals("新手红包", text(buy.findViewById(R.id.bmUseCoupon), R.id.rightItemTvId));
        // The picked coupon takes 10 off: 1000 typed leaves 990.0 due.
        assertEquals("实付990.0元", text(buy, R.id.buyOKBtnId));

        click(buy, R.id.buyOKBtnId);
        // Tapping buy shows the agreement pop-up as the latest PopupWindow, addressed to the user
        // by name and naming the product.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("尊敬的张三：", text(pop, R.id.rapUserName));
        assertEquals("在购买《稳盈90天》前请您确定：", text(pop, R.id.rapProductName));
        TextView line = pop.findViewById(R.id.rapiText);
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        assertEquals(server.baseUrl() + "page/buy-agreement?token=" + MemoryCache.getInstance().getAccessToken()
                + "&product_id=1", shadowOf(buy).getNextStartedActivity().getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        // Confirming in the pop-up leads to the payment dialog, which shows the amount after the
        // coupon to two decimals.
        click(pop, R.id.rapOk);
        Dialog pay = awaitDialog(R.id.pmcMoney);
        assertEquals("￥990.00", text(pay, R.id.pmcMoney));
    }

    /** B2: notes with a book mark left open show as written; a name the config has no page for opens nothing. */
    @Test
    public void agreementNotesWithoutClosingMarkOrPage() {
        String mobile = "13930002701";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity main = home();
        click(main, R.id.reservationBtnId);
        // The three notes are added to the list the cached config returns and removed in finally,
        // so they come out even when an assertion fails.
        List<String> notes = MemoryCache.getInstance().getConfigInfo().getBuy_alert().getContent();
        // The first two open a book-title mark and never close it; the third closes it but names a
        // document the test expects no page for.
        List<String> odd = Arrays.asList("《风险提示书", "详见《风险提示书", "另见《借款协议》");
        notes.addAll(odd);
        try {
            BuyActivity buy = follow(main, BuyActivity.class);
            type(buy, R.id.nameEtId, "1000");
            click(buy, R.id.buyOKBtnId);
            ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rapContainer);
            // Children 3 to 5 of the container hold the added notes, after the rows for the
            // config's own notes; a note whose mark stays open shows its text unchanged.
            assertEquals("《风险提示书", text(rows.getChildAt(3), R.id.rapiText));
            assertEquals("详见《风险提示书", text(rows.getChildAt(4), R.id.rapiText));
            TextView line = rows.getChildAt(5).findViewById(R.id.rapiText);
            ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
            assertNull(shadowOf(buy).getNextStartedActivity());
        } finally {
            notes.removeAll(odd);
        }
    }

    @Test
    public void balancePaysTheAmountDueAfterTheCoupon() {
        String mobile = "13930002301";
        signUp(mobile, "abc123");
        bindCard(mobile);
        setTradePassword();
        // Paying 990 by card for product 4 leaves the balance that the payment dialog below
        // reports as 990.00.
        buyByCard(mobile, 4, "990", -1);

        // On row 3's product, 1000 less the coupon's 10 gives 990, which the balance covers
        // exactly.
        BuyActivity buy = buyOf(detailOf(list(), 3));
        type(buy, R.id.nameEtId, "1000");
        pickCoupon(buy, "新手红包");
        Dialog pay = apply(buy);
        // 990 due, 990 in the balance: the balance is offered, not the card.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tpdKeyboard).getVisibility());
        assertEquals("余额(剩余：￥990.00)", text(pay.findViewById(R.id.tpdTopView), R.id.pmiName));
        assertEquals("", text(pay.findViewById(R.id.cpmPayMethod2), R.id.limitMoneyTvId));

        ShadowToast.reset();
        // The server answers a wrong PIN with the number of tries left; 123456 then succeeds, and
        // the success dialog shows the amount before the coupon.
        pin(pay, "111111");
        assertEquals("交易密码错误，还可输入4次", waitForToast());
        pin(pay, "123456");
        Dialog done = awaitDialog(R.id.bcdMoney);
        assertEquals("成功购买1000元", text(done, R.id.bcdMoney));
    }

    @Test
    public void cardPaymentTheBankRefusesShowsItsMessage() {
        String mobile = "13930002401";
        // cardPayment returns only once the SMS prompt toast has come.
        Dialog pay = cardPayment(mobile, "1000");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pmcRoot).getVisibility());
        // The card row and the SMS prompt both show the mobile's last four digits, e.g.
        // "13930002401".substring(7) is "2401", matching the card bound for that mobile.
        assertEquals("工商银行(尾号" + mobile.substring(7) + ")", text(pay.findViewById(R.id.pmcRoot), R.id.pmiName));
        assertEquals("请输入验证码(尾号" + mobile.substring(7) + ")", text(pay, R.id.bankCardTvId));

        // Tapping pay with the code empty only toasts; the wrong code 000000 is refused by the
        // server and the field is cleared for another try.
        click(pay, R.id.pmcPay);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText("000000");
        click(pay, R.id.pmcPay);
        assertEquals("验证码错误", waitForToast());
        assertEquals("", text(pay, R.id.pmcVerifyCodeEtId));

        ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText(server.lastSmsCode(mobile));
        click(pay, R.id.pmcPay);
        // The predicate picks the dialog with a loading view and no cancel button, which sets the
        // payment's waiting dialog apart from the others; back must not close it while the bank
        // answers.
        Dialog waiting = awaitDialog(d -> d.findViewById(R.id.loading) != null && d.findViewById(R.id.cancelBtnId) == null);
        waiting.onBackPressed();
        assertTrue(waiting.isShowing());
        // With the bank switch left off, the bank refuses and the result is the refusal message
        // dialog.
        Dialog refused = awaitDialog(R.id.txt_msg);
        assertEquals("银行卡扣款未成功，请稍后重试", text(refused, R.id.txt_msg));
    }

    @Test
    public void cardPaymentTheBankPaysEndsInSuccess() {
        // The switch makes the bank pay; finally turns it off again even on failure, so the tests
        // that expect a refusal still get one.
        server.setBankPays(true);
        try {
            String mobile = "13930002402";
            Dialog pay = cardPayment(mobile, "2000");
            ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText(server.lastSmsCode(mobile));
            click(pay, R.id.pmcPay);
            Dialog done = awaitDialog(R.id.bcdMoney);
            assertEquals("成功购买2000元", text(done, R.id.bcdMoney));
        } finally {
            server.setBankPays(false);
        }
    }

    @Test
    public void cardCodeCountsDownOneSecondPerSecond() {
        // The count starts on the request and again on the server's reply: still one count.
        Dialog pay = cardPayment("13930002403", "1000");
        // idleFor moves the clock on 10000 ms, and a single count takes 10 seconds off, so the
        // label must read 50 seconds; if both starts ran a count, the label would fall faster than
        // the clock.
        idleFor(10000);
        assertEquals("重发(50秒)", text(pay, R.id.pmcPhoneCode));
    }

    @Test
    public void successDialogWhenTheCouponCoversAllSharesAndInvites() {
        String mobile = "13930002501";
        signUp(mobile, "abc123");
        bindCard(mobile);
        // This coupon lets a 10 purchase be covered in full.
        server.grantCoupon(mobile, "10", "10");
        BuyActivity buy = buyOf(detailOf(list(), 3));
        type(buy, R.id.nameEtId, "10");
        pickCoupon(buy, "赠送红包");
        // With 10 typed and the coupon covering all of it, 0 is due, and confirming in the pop-up
        // leads straight to the success dialog without a payment dialog.
        assertEquals("实付0元", text(buy, R.id.buyOKBtnId));
        click(buy, R.id.buyOKBtnId);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.rapOk);

        Dialog done = awaitDialog(R.id.bcdMoney);
        assertEquals("成功购买10元", text(done, R.id.bcdMoney));
        // The start date is today in ISO form, as LocalDate.toString writes it.
        assertEquals(LocalDate.now().toString(), text(done, R.id.startDateTvId));
        click(done, R.id.rppInvateFriends);
        Intent invite = shadowOf(buy).getNextStartedActivity();
        assertEquals(InvateFriendsWebViewActivity.class.getName(), invite.getComponent().getClassName());
        // The invite page's URL carries the current member's invite code.
        assertEquals(server.baseUrl() + "page/invite?code=" + MemoryCache.getInstance().getCurrentMember().getInvite_code(),
                invite.getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        // Yes hides the first panel and brings up the share dialog, whose OK finishes the buy
        // screen.
        click(done, R.id.rppYes);
        assertEquals(View.GONE, done.findViewById(R.id.rppRoot).getVisibility());
        assertNotNull(awaitDialog(R.id.shareToFriends));
        click(done, R.id.ccdOK);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void closingThePaymentClosesTheOrder() {
        String mobile = "13930002601";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity detail = detailOf(list(), 2);
        // Row 2's remaining amount is read before any order exists.
        String before = text(detail, R.id.balanceTvId);
        BuyActivity buy = buyOf(detail);
        type(buy, R.id.nameEtId, "1000");
        Dialog pay = apply(buy);
        // The open order holds its amount of the product's quota (a page opened again may first show
        // the copy the app keeps of the last reply).
        String held = new BigDecimal(before).subtract(new BigDecimal(1000)).toPlainString();
        waitFor(() -> held.equals(residualOf(detail)));

        // Closing the payment dialog gives the held amount back, so the remaining amount must
        // return to the value read first.
        click(pay, R.id.pmcClose);
        waitFor(() -> before.equals(residualOf(detail)));
    }

    /** A user with a bound card on the buy screen, opened from the home tab's button. */
    private static BuyActivity buyScreen(String mobile) {
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity main = home();
        // The button reaches the buy screen only after bindCard; without a card it gives the card
        // toast, as the first test shows.
        click(main, R.id.reservationBtnId);
        return follow(main, BuyActivity.class);
    }

    /** Applies for the amount on the buy screen and waits for the card payment's SMS prompt. */
    private static Dialog cardPayment(String mobile, String amount) {
        BuyActivity buy = buyScreen(mobile);
        type(buy, R.id.nameEtId, amount);
        Dialog pay = apply(buy);
        // apply reset the toasts, so this waits for the toast raised by the card payment's SMS
        // request.
        assertEquals("请等待接收验证码", waitForToast());
        return pay;
    }

    /** The main screen with its home tab and the app's config loaded. */
    private static Activity home() {
        // setup runs the activity from create through resume, and the wait holds until both the
        // cached config and the home tab's product name are filled.
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != null
                && text(main, R.id.productNameTvId).length() > 0);
        return main;
    }

    /** The product list tab, loaded. */
    private static Activity list() {
        Activity main = home();
        click(main, R.id.tabfastFound);
        // More than one adapter item means at least one product row beyond position 0.
        waitFor(() -> pullList(main, R.id.listLvId).getAdapter().getCount() > 1);
        return main;
    }

    /** Taps a product row and opens its detail page, loaded. */
    private static Activity detailOf(Activity main, int row) {
        ListView rows = pullList(main, R.id.listLvId);
        // Product rows sit one position after their index, and the row view is built from the
        // adapter so performItemClick has a view to pass.
        rows.performItemClick(rows.getAdapter().getView(row + 1, null, rows), row + 1, row + 1);
        Activity detail = follow(main, ProductDetailActivity.class);
        // "--" is the detail page's placeholder until its reply arrives.
        waitFor(() -> !"--".equals(text(detail, R.id.investTvId)));
        return detail;
    }

    private static BuyActivity buyOf(Activity detail) {
        click(detail, R.id.rstBtnId);
        return follow(detail, BuyActivity.class);
    }

    /** The remaining amount as the product's page shows it when opened again. */
    private static String residualOf(Activity detail) {
        // A new ProductDetailActivity built from the same intent fetches the product again,
        // leaving the first page as it was.
        Activity again = Robolectric.buildActivity(ProductDetailActivity.class, detail.getIntent()).setup().get();
        waitFor(() -> !"--".equals(text(again, R.id.investTvId)));
        return text(again, R.id.balanceTvId);
    }

    private static String tryAmount(BuyActivity buy, String amount) {
        type(buy, R.id.nameEtId, amount);
        click(buy, R.id.buyOKBtnId);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the coupon list from the coupon row, taps the coupon of that name, and comes back. */
    private static void pickCoupon(BuyActivity buy, String name) {
        // A one-slot array carries the intent out of the lambda, which can capture only
        // effectively final locals. getNextStartedActivity consumes the intent, so it must be kept
        // the first time it appears.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            click(buy, R.id.bmUseCoupon);
            return (started[0] = shadowOf(buy).getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        // The picker is built by hand from that intent, and its result is handed to the buy screen
        // with receiveResult in place of the system's result delivery.
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().get();
        ListView rows = pullList(coupons, R.id.listLvId);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Position 0 is skipped; every row whose coupon has the name is tapped, and a tap must
        // finish the picker.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((Coupon) rows.getAdapter().getItem(i)).getName())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        assertTrue(coupons.isFinishing());
        shadowOf(buy).receiveResult(intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /** Taps the buy button, agrees in the pop-up, and waits for the payment dialog. */
    private static Dialog apply(BuyActivity buy) {
        // The reset makes callers' waitForToast see only toasts from this purchase.
        ShadowToast.reset();
        click(buy, R.id.buyOKBtnId);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.rapOk);
        return awaitDialog(R.id.pmcMoney);
    }
}
