/*
 * Drives the bank-card and withdrawal screens against the test server. Binding goes from
 * MyBankCardActivity to BankCardAddActivity, which finishes once name, ID and card are accepted,
 * and then to BankCardBindActivity, which finishes after the SMS code. A withdrawal starts on the
 * balance screen, goes through WithdrawCashActivity and a PIN pad dialog, and ends in a success
 * dialog. Two tests call a controller's onSuccess directly with an empty response to check how a
 * reply without data is handled. withdrawScreen sets up the account in the order its gates need:
 * card, funds, trade password, then any earlier withdrawals of the day.
 */
package com.valbevo.lemon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.BankCardBindActivity;
import com.valbevo.lemon.android.activity.MyBankCardActivity;
import com.valbevo.lemon.android.activity.WithdrawCashActivity;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.webservices.BindBankCardRequest;
import com.valbevo.lemon.android.webservices.BindBankCardResponse;
import com.valbevo.lemon.android.webservices.WithdrawStateRequest;
import com.valbevo.lemon.android.webservices.WithdrawStateResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Jobs K1-K3 (bank cards) and W1-W2 (withdrawals). */
public class CardJobsTest extends JobTest {

    /** K1, K2, K3: name, ID and card ask the bank for an SMS; its code binds the card, then listed. */
    @Test
    public void cardAddedWithBankSmsThenBoundAndListed() {
        String mobile = "13940000201";
        signUp(mobile, "abc123");
        // The ActivityController is kept, not just the activity, so the screen can be paused and
        // resumed later to show the new card.
        ActivityController<MyBankCardActivity> cards = Robolectric.buildActivity(MyBankCardActivity.class).setup();
        // With no card yet, the add entry is shown.
        assertEquals(View.VISIBLE, cards.get().findViewById(R.id.addBankTvId).getVisibility());
        click(cards.get(), R.id.addBankRel);
        BankCardAddActivity add = follow(cards.get(), BankCardAddActivity.class);
        fill(add, R.id.usernameIcId, "张三");
        fill(add, R.id.identityIcId, "11010119900101");
        fill(add, R.id.bankCardIcId, cardOf(mobile));
        // The button is enabled once every field is filled, yet this ID is still refused on
        // submit.
        assertTrue(add.findViewById(R.id.confirmBtnId).isClickable());
        assertEquals("请输入正确的身份证", toastOf(() -> click(add, R.id.confirmBtnId)));

        // With idOf's ID, submitting finishes the add screen and opens the bind screen, where the
        // SMS has already been requested.
        fill(add, R.id.identityIcId, idOf(mobile));
        click(add, R.id.confirmBtnId);
        waitFor(add::isFinishing);
        BankCardBindActivity bind = follow(add, BankCardBindActivity.class);
        assertEquals("请等待接收验证码", ShadowToast.getTextOfLatestToast());
        assertEquals("工商银行 储蓄卡", text(bind.findViewById(R.id.bankCardTypeIcId), R.id.valueItemTvId));
        // The server's code enables confirm, which also depends on the agreement box: unticking
        // disables it and ticking again enables it.
        type(bind, R.id.codeEtId, server.lastSmsCode(mobile));
        assertTrue(bind.findViewById(R.id.confirmBtnId).isClickable());
        click(bind, R.id.showPwdCbId);
        assertFalse("agreement unticked", bind.findViewById(R.id.confirmBtnId).isClickable());
        click(bind, R.id.showPwdCbId);
        click(bind, R.id.confirmBtnId);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // The card screen is paused and resumed before the list is read, and the wait allows for a
        // reply that arrives later.
        cards.pause().resume();
        ListView list = cards.get().findViewById(R.id.bankcardListLvId);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        View card = row(list, 0);
        assertEquals("工商银行", text(card, R.id.bankNameTvId));
        assertEquals("单笔限额:5万 | 当日限额:20万", text(card, R.id.placeTvId));
        // The masked number ends in the mobile's last four digits, as the card bound for it does.
        assertEquals("*  ****  ****  ****  " + mobile.substring(7), text(card, R.id.bankCardTvId));
    }

    /** K1: a bind reply without a card shows the app's message and opens nothing. */
    @Test
    public void bindReplyWithoutCardOnlyShowsTheMessage() {
        signUp("13940000202", "abc123");
        BankCardAddActivity add = Robolectric.buildActivity(BankCardAddActivity.class).setup().get();
        BindBankCardRequest request = new BindBankCardRequest();
        // The tag routes the reply inside MemberCtr.onSuccess as a bind reply. The response holds
        // no card, so there is only a toast, no screen opens and the add screen stays open.
        request.setRequestTag(MemberCtr.kBindBankCardRequestTag);
        MemberCtr ctr = new MemberCtr(add);
        assertEquals("暂无消息", toastOf(() -> ctr.onSuccess(new BindBankCardResponse(), request, "")));
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());
    }

    /** W1: withdrawing needs a card, then a trade password, then money in the balance. */
    @Test
    public void withdrawGatesCardThenTradePasswordThenBalance() {
        String mobile = "13940000203";
        signUp(mobile, "abc123");
        // Each gate is passed in turn, and the next tap must meet the next refusal: no card, then
        // no trade password (which also opens the set-password dialog), then an empty balance.
        Activity balance = balanceScreen();
        assertEquals("请先添加银行卡!", toastOf(() -> click(balance, R.id.withdrawsCash)));
        follow(balance, BankCardAddActivity.class);

        bindCard(mobile);
        assertEquals("请设置交易密码", toastOf(() -> click(balance, R.id.withdrawsCash)));
        View pinDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("设置交易密码", text(pinDialog, R.id.titleNameTvId));

        setTradePassword();
        assertEquals("余额不足", toastOf(() -> click(balance, R.id.withdrawsCash)));
        // Buying 500 by card leaves 500 in the balance, after which the tap opens the withdraw
        // screen.
        buyByCard(mobile, 4, "500", -1);
        click(balance, R.id.withdrawsCash);
        follow(balance, WithdrawCashActivity.class);
    }

    /** W2: the card and count shown, an amount over the balance, a wrong PIN, then the payout. */
    @Test
    public void withdrawToCardChecksAmountAndPinThenReducesBalance() {
        String mobile = "13940000204";
        WithdrawCashActivity withdraw = withdrawScreen(mobile, 0);
        assertEquals("今日还可转出5次", text(withdraw, R.id.withdrawCashTvId));
        assertEquals("工商银行 (尾号" + mobile.substring(7) + ")", text(withdraw, R.id.bankTvId));
        TextView money = withdraw.findViewById(R.id.moneyEtId);
        assertEquals("最多可转出500.00", money.getHint().toString());
        // The all button fills in the whole balance, 500.00.
        click(withdraw, R.id.allTvId);
        assertEquals("500.00", money.getText().toString());
        money.setText("600");
        // The box is ticked before the submits, so the amount checks are what refuse them: 600 is
        // over 500, and a lone point is no amount at all.
        click(withdraw, R.id.showPwdCbId);
        assertEquals("余额不足，请修改提现金额", toastOf(() -> click(withdraw, R.id.withdrawsCashCommit)));
        money.setText(".");
        assertEquals("请输入提现金额", toastOf(() -> click(withdraw, R.id.withdrawsCashCommit)));

        money.setText("200");
        click(withdraw, R.id.withdrawsCashCommit);
        Dialog pad = ShadowDialog.getLatestDialog();
        // The PIN pad shows the 200 to two decimals.
        assertEquals("￥200.00", text(pad, R.id.pmbMoney));
        assertEquals("交易密码错误，还可输入4次", toastOf(() -> pin(pad, "111111")));
        // The refused submit closes its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A wrong PIN needs a fresh submit; the right one leads to the success dialog, whose
        // arrival text names today's date.
        click(withdraw, R.id.withdrawsCashCommit);
        pin(ShadowDialog.getLatestDialog(), "123456");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ccdOK) != null);
        View done = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("预计到账时间" + LocalDate.now() + "24点前，请注意查收",
                text(done, R.id.ccdDescriptionTv1));
        click(done, R.id.ccdOK);
        assertTrue(withdraw.isFinishing());

        Activity balance = balanceScreen();
        // 500 less the 200 paid out gives the 300.00 that a new balance screen must come to.
        waitFor(() -> "300.00".equals(text(balance, R.id.tvMoneyRed)));
    }

    /** W2: the sixth withdrawal of a day is refused; an empty state reply while polling shows nothing. */
    @Test
    public void withdrawRefusedAfterFiveADayAndEmptyStateReplySilent() {
        // Five withdrawals already made today leave zero, so even an amount of 1 is refused.
        WithdrawCashActivity withdraw = withdrawScreen("13940000205", 5);
        assertEquals("今日还可转出0次", text(withdraw, R.id.withdrawCashTvId));
        type(withdraw, R.id.moneyEtId, "1");
        click(withdraw, R.id.showPwdCbId);
        assertEquals("每日余额提现次数最多5次", toastOf(() -> click(withdraw, R.id.withdrawsCashCommit)));

        // An empty WithdrawStateResponse is passed to AssetsCtr under the poll tag; the reset
        // beforehand means any toast seen would come from this reply.
        WithdrawStateRequest poll = new WithdrawStateRequest();
        poll.setRequestTag(AssetsCtr.kWithdrawStateRequestTag);
        ShadowToast.reset();
        new AssetsCtr(withdraw).onSuccess(new WithdrawStateResponse(), poll, "");
        assertNull(ShadowToast.getLatestToast());
    }

    /** W2: each withdrawal polls its own state afresh, so the third of a visit still ends paid out. */
    @Test
    public void eachWithdrawalPollsItsStateAfresh() {
        WithdrawCashActivity withdraw = withdrawScreen("13940000206", 0);
        type(withdraw, R.id.moneyEtId, "100");
        click(withdraw, R.id.showPwdCbId);
        // Three withdrawals of 100 fit within both the 500 balance and the five a day.
        for (int i = 0; i < 3; i++) {
            click(withdraw, R.id.withdrawsCashCommit);
            pin(ShadowDialog.getLatestDialog(), "123456");
            Dialog done = awaitDialog(R.id.ccdOK);
            // Every success dialog still showing is checked, not just the newest, so none of them
            // may carry text other than the success message.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(R.id.ccdOK) != null) {
                    assertEquals(string(R.string.balanceOutSuccess), text(shown, R.id.ccdMsgTv));
                }
            }
            // Cancelling the success dialog before the next round leaves only the next one
            // showing.
            done.cancel();
        }
    }

    /** A user with 500.00 to withdraw, a card and the trade password, on the withdraw screen. */
    private static WithdrawCashActivity withdrawScreen(String mobile, int withdrawnToday) {
        signUp(mobile, "abc123");
        bindCard(mobile);
        // The 500 card purchase provides the balance, and the trade password comes after it, in
        // the same order as in withdrawGates.
        buyByCard(mobile, 4, "500", -1);
        setTradePassword();
        for (int i = 0; i < withdrawnToday; i++) {
            // Each withdrawal of 1 here uses up one of the day's five, so withdrawnToday 5 leaves
            // none and 0 leaves five.
            withdrawUnpolled(mobile, "1");
        }
        Activity balance = balanceScreen();
        click(balance, R.id.withdrawsCash);
        WithdrawCashActivity withdraw = follow(balance, WithdrawCashActivity.class);
        // Waiting for the screen's loading dialog to close before returning lets callers read the
        // screen's texts after its loading has ended.
        waitFor(() -> !withdraw.dialog.isShowing());
        return withdraw;
    }
}
