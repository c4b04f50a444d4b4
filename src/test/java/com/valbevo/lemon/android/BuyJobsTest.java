package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.BuyActivity;
import com.valbevo.lemon.android.activity.InvateFriendsWebViewActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;

/** Jobs B1-B6: starting a purchase, the order, paying from the balance or by card, success, abandoning. */
public class BuyJobsTest extends JobTest {

    private static final int[] KEYS = {R.id.kvZero, R.id.kvOne, R.id.kvTwo, R.id.kvThree, R.id.kvFour,
            R.id.kvFive, R.id.kvSix, R.id.kvSeven, R.id.kvEight, R.id.kvNine};

    @Test
    public void buyingAsksForLoginCardAndFirstPurchase() {
        MemoryCache.getInstance().resetCurrentMember();
        Activity main = home();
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
        assertEquals("1000元起购，100元递增", field(buy, R.id.nameEtId).getHint().toString());

        // Once a purchase is paid, the first-purchase product is refused.
        buyByCard(mobile, 4, "1");
        Activity detail = detailOf(list(), 1);
        click(detail, R.id.rstBtnId);
        assertEquals("抱歉，该产品为首次购买理财产品的用户专享！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void orderChecksAmountAndAgreementThenApplies() {
        String mobile = "13930002201";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity main = home();
        click(main, R.id.reservationBtnId);
        BuyActivity buy = follow(main, BuyActivity.class);

        assertEquals("该产品的起投金额为1000元", tryAmount(buy, "500"));
        assertEquals("该产品的起投金额为1000元，每100.0元累加", tryAmount(buy, "1050"));
        assertEquals("请输入正确的购买金额", tryAmount(buy, "0100"));
        assertEquals("投资金额不可超过剩余可投金额", tryAmount(buy, "90000000"));
        type(buy, R.id.nameEtId, "1000.456");
        assertEquals("1000.45", field(buy, R.id.nameEtId).getText().toString());
        type(buy, R.id.nameEtId, "1000");
        assertEquals("预计收益：20.95", field(buy, R.id.expectedIncome).getText().toString());
        assertEquals("实付1000元", field(buy, R.id.buyOKBtnId).getText().toString());
        click(buy, R.id.showPwdCbId);
        assertEquals("确认申购", field(buy, R.id.buyOKBtnId).getText().toString());
        // The coupon row answers once the user's coupons have come.
        ShadowToast.reset();
        waitFor(() -> {
            click(buy, R.id.bmUseCoupon);
            return "请同意服务协议".equals(ShadowToast.getTextOfLatestToast());
        });
        click(buy, R.id.showPwdCbId);
        click(buy, R.id.ravAgreement);
        assertEquals(server.baseUrl() + "page/buy-agreement",
                shadowOf(buy).getNextStartedActivity().getStringExtra("INTENT_TAG_WEBVIEW_URL"));

        pickCoupon(buy, "新手红包");
        assertEquals("新手红包", text(buy.findViewById(R.id.bmUseCoupon), R.id.rightItemTvId));
        assertEquals("实付990.0元", field(buy, R.id.buyOKBtnId).getText().toString());

        click(buy, R.id.buyOKBtnId);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("尊敬的张三：", text(pop, R.id.rapUserName));
        assertEquals("在购买《稳盈90天》前请您确定：", text(pop, R.id.rapProductName));
        TextView line = pop.findViewById(R.id.rapiText);
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        assertEquals(server.baseUrl() + "page/buy-agreement?token=" + MemoryCache.getInstance().getAccessToken()
                + "&product_id=1", shadowOf(buy).getNextStartedActivity().getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        tap(pop, R.id.rapOk);
        View pay = waitForDialog(R.id.pmcMoney);
        assertEquals("￥990.00", text(pay, R.id.pmcMoney));
    }

    @Test
    public void balancePaysTheAmountDueAfterTheCoupon() {
        String mobile = "13930002301";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Reply reply = new Reply();
        new MemberCtr(reply).sendSettingTradePwdRequest("123456");
        reply.await();
        buyByCard(mobile, 4, "990");

        BuyActivity buy = buyOf(detailOf(list(), 3));
        type(buy, R.id.nameEtId, "1000");
        pickCoupon(buy, "新手红包");
        View pay = apply(buy);
        // 990 due, 990 in the balance: the balance is offered, not the card.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tpdKeyboard).getVisibility());
        assertEquals("余额(剩余：￥990.00)", text(pay.findViewById(R.id.tpdTopView), R.id.pmiName));
        assertEquals("", text(pay.findViewById(R.id.cpmPayMethod2), R.id.limitMoneyTvId));

        ShadowToast.reset();
        keyIn(pay, "111111");
        assertEquals("交易密码错误，还可输入4次", waitForToast());
        keyIn(pay, "123456");
        View done = waitForDialog(R.id.bcdMoney);
        assertEquals("成功购买1000元", text(done, R.id.bcdMoney));
    }

    @Test
    public void cardPaymentTheBankRefusesShowsItsMessage() {
        String mobile = "13930002401";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity main = home();
        click(main, R.id.reservationBtnId);
        BuyActivity buy = follow(main, BuyActivity.class);
        type(buy, R.id.nameEtId, "1000");
        View pay = apply(buy);
        assertEquals("请等待接收验证码", waitForToast());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pmcRoot).getVisibility());
        assertEquals("工商银行(尾号" + mobile.substring(7) + ")", text(pay.findViewById(R.id.pmcRoot), R.id.pmiName));
        assertEquals("请输入验证码(尾号" + mobile.substring(7) + ")", text(pay, R.id.bankCardTvId));

        tap(pay, R.id.pmcPay);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText("000000");
        tap(pay, R.id.pmcPay);
        assertEquals("验证码错误", waitForToast());
        assertEquals("", text(pay, R.id.pmcVerifyCodeEtId));

        ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText(server.lastSmsCode(mobile));
        tap(pay, R.id.pmcPay);
        View refused = waitForDialog(R.id.txt_msg);
        assertEquals("银行卡扣款未成功，请稍后重试", text(refused, R.id.txt_msg));
    }

    @Test
    public void cardPaymentTheBankPaysEndsInSuccess() {
        server.setBankPays(true);
        try {
            String mobile = "13930002402";
            signUp(mobile, "abc123");
            bindCard(mobile);
            Activity main = home();
            click(main, R.id.reservationBtnId);
            BuyActivity buy = follow(main, BuyActivity.class);
            type(buy, R.id.nameEtId, "2000");
            View pay = apply(buy);
            assertEquals("请等待接收验证码", waitForToast());
            ((TextView) pay.findViewById(R.id.pmcVerifyCodeEtId)).setText(server.lastSmsCode(mobile));
            tap(pay, R.id.pmcPay);
            View done = waitForDialog(R.id.bcdMoney);
            assertEquals("成功购买2000元", text(done, R.id.bcdMoney));
        } finally {
            server.setBankPays(false);
        }
    }

    @Test
    public void cardCodeCountsDownOneSecondPerSecond() {
        String mobile = "13930002403";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity main = home();
        click(main, R.id.reservationBtnId);
        BuyActivity buy = follow(main, BuyActivity.class);
        type(buy, R.id.nameEtId, "1000");
        View pay = apply(buy);
        // The count starts on the request and again on the server's reply: still one count.
        assertEquals("请等待接收验证码", waitForToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重发(50秒)", text(pay, R.id.pmcPhoneCode));
    }

    @Test
    public void successDialogWhenTheCouponCoversAllSharesAndInvites() {
        String mobile = "13930002501";
        signUp(mobile, "abc123");
        bindCard(mobile);
        server.grantCoupon(mobile, "10", "10");
        BuyActivity buy = buyOf(detailOf(list(), 3));
        type(buy, R.id.nameEtId, "10");
        pickCoupon(buy, "赠送红包");
        assertEquals("实付0元", field(buy, R.id.buyOKBtnId).getText().toString());
        click(buy, R.id.buyOKBtnId);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.rapOk);

        View done = waitForDialog(R.id.bcdMoney);
        assertEquals("成功购买10元", text(done, R.id.bcdMoney));
        assertEquals(LocalDate.now().toString(), text(done, R.id.startDateTvId));
        tap(done, R.id.rppInvateFriends);
        Intent invite = shadowOf(buy).getNextStartedActivity();
        assertEquals(InvateFriendsWebViewActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/invite?code=" + MemoryCache.getInstance().getCurrentMember().getInvite_code(),
                invite.getStringExtra("INTENT_TAG_WEBVIEW_URL"));
        tap(done, R.id.rppYes);
        assertEquals(View.GONE, done.findViewById(R.id.rppRoot).getVisibility());
        assertNotNull(waitForDialog(R.id.shareToFriends));
        tap(done, R.id.ccdOK);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void closingThePaymentClosesTheOrder() {
        String mobile = "13930002601";
        signUp(mobile, "abc123");
        bindCard(mobile);
        Activity detail = detailOf(list(), 2);
        String before = text(detail, R.id.balanceTvId);
        BuyActivity buy = buyOf(detail);
        type(buy, R.id.nameEtId, "1000");
        View pay = apply(buy);
        // The open order holds its amount of the product's quota (a page opened again may first show
        // the copy the app keeps of the last reply).
        String held = new BigDecimal(before).subtract(new BigDecimal(1000)).toPlainString();
        waitFor(() -> held.equals(residualOf(detail)));

        tap(pay, R.id.pmcClose);
        waitFor(() -> before.equals(residualOf(detail)));
    }

    /** The main screen with its home tab and the app's config loaded. */
    private static Activity home() {
        Activity main = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
        waitFor(() -> MemoryCache.getInstance().getConfigInfo() != null
                && text(main, R.id.productNameTvId).length() > 0);
        return main;
    }

    /** The product list tab, loaded. */
    private static Activity list() {
        Activity main = home();
        click(main, R.id.tabfastFound);
        waitFor(() -> rows(main).getAdapter().getCount() > 1);
        return main;
    }

    private static ListView rows(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.listLvId)).getRefreshableView();
    }

    /** Taps a product row and opens its detail page, loaded. */
    private static Activity detailOf(Activity main, int row) {
        ListView rows = rows(main);
        rows.performItemClick(rows.getAdapter().getView(row + 1, null, rows), row + 1, row + 1);
        Activity detail = follow(main, ProductDetailActivity.class);
        waitFor(() -> !"--".equals(text(detail, R.id.investTvId)));
        return detail;
    }

    private static BuyActivity buyOf(Activity detail) {
        click(detail, R.id.rstBtnId);
        return follow(detail, BuyActivity.class);
    }

    /** The remaining amount as the product's page shows it when opened again. */
    private static String residualOf(Activity detail) {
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
        Intent[] started = new Intent[1];
        waitFor(() -> {
            click(buy, R.id.bmUseCoupon);
            return (started[0] = shadowOf(buy).getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().get();
        ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.listLvId)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((Coupon) rows.getAdapter().getItem(i)).getName())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        assertTrue(coupons.isFinishing());
        shadowOf(buy).receiveResult(intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /** Taps the buy button, agrees in the pop-up, and waits for the payment dialog. */
    private static View apply(BuyActivity buy) {
        ShadowToast.reset();
        click(buy, R.id.buyOKBtnId);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.rapOk);
        return waitForDialog(R.id.pmcMoney);
    }

    private static void keyIn(View pay, String digits) {
        for (char c : digits.toCharArray()) {
            tap(pay, KEYS[c - '0']);
        }
    }

    /** The content of the showing dialog that holds the view id. */
    private static View waitForDialog(int id) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Binds the user's own card (bank SMS, then confirm) through MemberCtr and reloads the member. */
    private static void bindCard(String mobile) {
        Reply reply = new Reply();
        MemberCtr ctr = new MemberCtr(reply);
        ctr.sendBindBankCardRequest("张三", "1101011990" + mobile.substring(3), "622202" + mobile);
        reply.await();
        ctr.sendBindBankCardConfirmRequest("622202" + mobile, server.lastSmsCode(mobile));
        reply.await();
        ctr.sendUserInfoRequest();
        reply.await();
    }

    /** A purchase paid by card through ProductCtr, with the bank paying, then the member reloaded. */
    private static void buyByCard(String mobile, int productId, String amount) {
        Reply reply = new Reply();
        ProductCtr ctr = new ProductCtr(reply);
        ctr.sendApplyBuyRequest(productId, amount, -1);
        reply.await();
        String sn = ctr.getOrder().getOrder_sn();
        ctr.sendApplyPaymentRequest(sn, "622202" + mobile);
        reply.await();
        server.setBankPays(true);
        ctr.sendConfirmPaymentRequest(sn, "622202" + mobile, 1, null, server.lastSmsCode(mobile));
        reply.await();
        server.setBankPays(false);
        new MemberCtr(reply).sendUserInfoRequest();
        reply.await();
    }

    private static final class Reply implements ActivityListener {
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

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView field(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return field(a, id).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
