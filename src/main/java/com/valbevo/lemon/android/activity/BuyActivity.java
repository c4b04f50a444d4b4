/*
 * Runs the purchase screen for one product passed in the launching intent. It checks the typed
 * amount against the product's remaining, limit, minimum and step rules, shows the expected income
 * and the amount due, and lets the user pick a coupon from a list loaded at start. Confirming the
 * agreement popup sends an apply-buy request. The resulting order either completes at once when
 * the coupon covers the whole amount, or opens a payment dialog that uses the balance or the first
 * bound bank card. Server replies arrive in onAPIDataSuccess and onAPIDataFailure by request tag,
 * and shared fields such as order, coupon, payMethod and isNeedCloseOrder carry state between
 * these callbacks.
 */
package com.valbevo.lemon.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.ConfirmPayment;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.mode.CouponList;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.service.CouponCtr;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.utils.popup.CommitConfirmDialog;
import com.valbevo.lemon.android.utils.popup.ReadAgreementPop;
import com.valbevo.lemon.android.utils.popup.TranscationPasswordDialog;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.views.custorm.MessageCodeUtil;
import com.valbevo.lemon.android.views.dialog.LoadingDialog;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function:购买界面
 */
public class BuyActivity extends BaseActivity implements OnClickListener, ActivityListener {
    /**
     * Set once in onCreate from the "product" extra and read everywhere afterwards without a null
     * check.
     */
    private Product product;
    private ProductCtr productCtr;
    private CouponCtr couponCtr;
    private CouponList couponList;
    /**
     * Replaced by the controller's order after each apply-buy and query-state reply. Its order_sn
     * is used for payment, closing and polling, so the payment dialog callbacks depend on an
     * earlier apply-buy success.
     */
    private Order order;
    private ConfirmPayment confirmPayment;
    private BigDecimal minMoney;
    private ClearEditText moneyEt;
    /**
     * Chosen coupon, or null when none is chosen. Any edit of the amount resets it, so a coupon
     * picked for one amount is never kept for another.
     */
    private Coupon coupon;
    /**
     * 2 means balance payment (password path in onCommit) and 1 means bank card payment
     * (verification code path in onConfirmPayment). Success and failure handling branch on the
     * last value set.
     */
    private int payMethod;
    private Dialog commitDialog;
    /**
     * Purchase step. Zero means any amount at or above the minimum is accepted.
     */
    private double incrementalMoney;
    private BigDecimal days;
    private BigDecimal yearRate;
    private TextView expectedIncome;
    private TextView startDate;
    private TextView ravAgreement, couponTv;
    private Button buyOKBtn;
    private CheckBox agreementCb;
    private View bmUseCoupon;

    private ReadAgreementPop readAgreementPop;


    /**
     * 查询订单状态的定时器
     */
    private Timer timer;
    /**
     * 查询订单状态的定时任务
     */
    private TimerTask task;
    /**
     * Number of state queries since the current timer started. timertask resets it, and
     * onAPIDataSuccess reads it to spot the reply to the third query.
     */
    private int count = 0;
    private TextView pmcPhoneCodeTv;
    private TranscationPasswordDialog transcationPasswordDialog;
    /**
     * When true, closing the payment dialog sends a close-order request. It is cleared before each
     * dismissal that must keep the order, such as after a successful payment confirmation.
     */
    private boolean isNeedCloseOrder = true;


    /**
     * The Timer runs on a background thread, so its task only posts what=1 here and the state
     * query runs on the main thread. Each message counts one query, and the timer is stopped after
     * the third, which gives queries at about 1 s, 3 s and 5 s.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    count++;
                    productCtr.sendQueryStateRequest(order.getOrder_sn());
                    // Stopping here limits polling to three queries. When the reply to the third
                    // still has status 0, paymentConfirmation is shown in onAPIDataSuccess.
                    if (count >= 3) {
                        removeTimetask();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_main);
        MobclickAgent.onEvent(this, "ENTRY_BUY_PRODUCT");
        productCtr = new ProductCtr(this);
        couponCtr = new CouponCtr(this);
        product = (Product) getIntent().getSerializableExtra("product");
        days = new BigDecimal(product.getInvest_term_for_calculate());
        // Drops the last character of the rate text and divides by 100, so a text such as "6.5%"
        // gives 0.065. Division by 100 always terminates, so the unscaled BigDecimal divide cannot
        // throw.
        yearRate = new BigDecimal(product.getExpected_year_rate().substring(0, product.getExpected_year_rate().length() - 1))
                .divide(new BigDecimal("100"));
        minMoney = new BigDecimal(product.getMin_buy_amount());
        incrementalMoney = Double.valueOf(product.getIncremental_amount());
        setTitle(R.string.buy);
        initView();
        // Products with buy_type "1" never load coupons. initView also shows a no-coupon label for
        // them and leaves the coupon row without a click listener.
        if (!StringUtils.isEqual(product.getBuy_type(), "1")) {
            loadCoupons();
        }
    }

    private void loadCoupons() {
        // The reply arrives in onAPIDataSuccess under kCouponListRequestTag, where an empty list
        // turns the coupon row off.
        couponCtr.sendCouponList(0, 0, null, 0, 1, 20);
    }

    private void initView() {
        View tempView = findViewById(R.id.buyMoney);
        ((TextView) tempView.findViewById(R.id.titleTvId)).setText("购买金额");
        expectedIncome = (TextView) findViewById(R.id.expectedIncome);
        startDate = (TextView) findViewById(R.id.startDate);
        startDate.setText(GlobalUtils.registerSpannableString("预计起息时间：", product.getStart_date(),
                R.color.font_light_gray, R.color.font_black, 1, 1));
        moneyEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        moneyEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        // Builds the input hint. For example, a minimum of 1000 and a step of 100 give
        // "1000元起购，100元递增". The step part is left out when the step is zero.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(product.getMin_buy_amount());
        stringBuffer.append("元起购");
        if (incrementalMoney > 0) {
            stringBuffer.append("，").append(product.getIncremental_amount()).append("元递增");
        }
        moneyEt.setHint(stringBuffer.toString());
        moneyEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        moneyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most two decimals. "12.345" has its dot at index 2, and 2 < 6 - 3, so
                // it becomes "12.34". The setText call fires this watcher again, and that call
                // passes because the dot is then exactly three from the end.
                if (s.toString().indexOf(".") >= 0 && s.toString().indexOf(".") < (s.toString().length() - 3)) {
                    String temp = s.toString().substring(0, s.toString().indexOf(".") + 3);
                    moneyEt.setText(temp);
                    moneyEt.setSelection(moneyEt.getText().length());
                }

                // 将优惠券重置
                if (coupon != null) {
                    coupon = null;
                    // With coupon now null, setCoupon clears the coupon label and resets the
                    // button text. The block below then sets the button again from the new amount.
                    setCoupon();
                }
                // Income is shown and the button enabled only when there is an amount (a lone
                // decimal point is none) and the agreement box is ticked. The checkbox listener
                // below applies the same rule, but takes a lone point as an amount.
                if (s != null && !StringUtils.isEmptyString(s.toString()) && !s.toString().equals(".") && agreementCb.isChecked()) {
                    // Income is recomputed on every edit through getIncome. The text is never just
                    // "." here, so the BigDecimal parse only sees a number or a partial number
                    // such as "12.".
                    expectedIncome.setText(GlobalUtils.registerSpannableString("预计收益：", getIncome(s.toString()),
                            R.color.font_light_gray, R.color.font_black, 1, 1));
                    setButtonView(true);
                } else {
                    expectedIncome.setText("预计收益：请输入购买金额");
                    setButtonView(false);
                }

            }
        });
        ravAgreement = (TextView) findViewById(R.id.ravAgreement);
        ravAgreement.setText(GlobalUtils.registerSpannableString("已阅读并同意", "《申购服务协议》", R.color.font_dark_gray,
                R.color.font_blue, 1, 1));
        ravAgreement.setOnClickListener(this);
        agreementCb = (CheckBox) findViewById(R.id.showPwdCbId);
        agreementCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!StringUtils.isEmptyString(moneyEt.getText().toString()) && agreementCb.isChecked()) {
                    setButtonView(true);
                } else {
                    setButtonView(false);
                }
            }
        });
        bmUseCoupon = findViewById(R.id.bmUseCoupon);
        ((TextView) bmUseCoupon.findViewById(R.id.LeftItemTvId)).setText("优惠券");
        couponTv = (TextView) bmUseCoupon.findViewById(R.id.rightItemTvId);
        // Same buy_type test as in onCreate, so these products neither load nor offer coupons.
        if (StringUtils.isEqual(product.getBuy_type(), "1")) {
            couponTv.setText(R.string.newUserCannotUseCoupon);
        } else {
            bmUseCoupon.setOnClickListener(this);
        }
        buyOKBtn = (Button) findViewById(R.id.buyOKBtnId);
        buyOKBtn.setOnClickListener(this);

        // Pressing OK in the agreement popup is what actually sends the purchase. It sends the raw
        // amount text and the coupon id, or -1 when there is no coupon, and the reply is handled
        // under kApplyBuyRequestTag.
        readAgreementPop = new ReadAgreementPop(this).build().setProduct(product);
        readAgreementPop.setOnOkClickListener(new ReadAgreementPop.OnOkClick() {
            @Override
            public void onOkClick() {
                HashMap<String, String> umentengMap = new HashMap<String, String>();
                if (coupon == null) {
                    umentengMap.put("USE_COUPON_NO", "USE_COUPON_NO");
                } else {
                    umentengMap.put("USE_COUPON_YES", "USE_COUPON_YES");
                }
                MobclickAgent.onEvent(BuyActivity.this, "CLICK_BUY", umentengMap);
                productCtr.sendApplyBuyRequest(product.getId(), moneyEt.getText().toString(), coupon == null ? -1 : coupon.getId());
            }
        });
        findViewById(R.id.bmReadAgreement).setVisibility(View.GONE);
    }

    /**
     * Turning clickability off means taps on the button never reach onClick. The enabled label
     * shows the typed amount, not the amount left after a coupon; setCoupon shows that.
     */
    public void setButtonView(boolean enabled) {
        buyOKBtn.setBackgroundResource(enabled ? R.drawable.finance_yellow : R.drawable.finance_gray);
        buyOKBtn.setTextColor(enabled ? GlobalUtils.getColorById(R.color.font_black) : GlobalUtils.getColorById(R.color.white));
        buyOKBtn.setClickable(enabled);
        if (enabled) {
            buyOKBtn.setText(GlobalUtils.registerSpannableString("实付", moneyEt.getText().toString(), "元",
                    R.color.font_dark_gray, R.color.font_red, R.color.font_dark_gray));
        } else {
            buyOKBtn.setText("确认申购");
        }
    }

    /***
     * 获取预期收益
     *
     */
    private String getIncome(String invest) {

        BigDecimal b365 = new BigDecimal("365");
        // Simple interest over the term: days × rate × amount ÷ 365, rounded down to two decimals.
        // For example, 90 days at 0.065 on "10000" gives 58500 ÷ 365 = 160.27…, shown as "160.27".
        BigDecimal result = days.multiply(yearRate);

        return result.multiply(new BigDecimal(invest)).divide(b365, 2, BigDecimal.ROUND_DOWN).toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BuyActivity");
        //友盟页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BuyActivity");
        //友盟页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ravAgreement:
                IntentUtils.entryWebView(this, "申购服务协议", MemoryCache.getInstance().getConfigInfo().getBuy_agreement_url());
                break;
            case R.id.bmUseCoupon:
                // The coupon row only opens the coupon picker when a non-empty list has loaded and
                // the amount passes checkParams, because the picker is given the current amount
                // and coupon.
                if (!isCouponListNull()) {
                    if (checkParams()) {
                        IntentUtils.entryMyCoupons(this, 1, product, moneyEt.getText().toString(),
                                coupon, 2);
                    }
                }
                break;
            case R.id.buyOKBtnId:
                // The button only opens the agreement popup; the request itself is sent from the
                // popup's OK listener.
                if (checkParams()) {
                    readAgreementPop.show();
                    MobclickAgent.onEvent(this, "SHOW_READ_AGREEMENT");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查金额是否正确
     */
    private boolean checkMoney() {

        // Tests run in this order: remaining amount, purchase limit (only when the limit is above
        // 0), minimum, then step. The first failure shows its toast and returns false.
        boolean result = false;
        String money = moneyEt.getText().toString();
        // Rejects empty input, a lone dot and integers with a leading zero such as "0" or "05".
        // "0.5" gets past this test because it has a dot.
        if (money != null && money.length() > 0 && !money.equals(".") &&
                (money.indexOf(".") >= 0 ||
                        !money.substring(0, 1).equals("0"))) {

            //金额不能超过剩余可投金额
            double inputMoney = Double.valueOf(money);
            // The remaining amount is read through StringUtils.getMoney before comparing, while
            // the input is parsed with Double.valueOf.
            if (inputMoney > StringUtils.getMoney(product.getResidual_amount())) {
                CustormToast.showToast("投资金额不可超过剩余可投金额");
            } else if (product.getMax_investment() > 0 && inputMoney > product.getMax_investment()) {
                //判断限购

                CustormToast.showToast("投资金额不可超过限购金额" + product.getMax_investment() + "元");
            } else if (inputMoney - minMoney.doubleValue() < 0) {
                // 起购
                CustormToast.showToast("该产品的起投金额为" + minMoney + "元");
            } else if (inputMoney >= minMoney.doubleValue() && incrementalMoney == 0) {
                // This branch keeps a zero step away from the modulo below. In Java, x % 0.0 is
                // NaN and NaN != 0 is true, so without it every amount would be rejected.
                result = true;
            } else if (((inputMoney - minMoney.doubleValue()) % incrementalMoney) != 0) {
                // 递增
                CustormToast.showToast("该产品的起投金额为" + minMoney + "元，每" + incrementalMoney + "元累加");
            } else {
                result = true;
            }
        } else {
            CustormToast.showToast("请输入正确的购买金额");
        }
        return result;
    }

    /**
     * 判断金额是否超过剩余金额，起购，递增，以及是否同意协议
     */
    private boolean checkParams() {

        // The amount is checked before the agreement box, so an invalid amount shows only its own
        // toast and not the agreement prompt.
        boolean result = false;
        if (checkMoney()) {

            if (!agreementCb.isChecked()) {
                CustormToast.showToast("请同意服务协议");
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Amount due after the coupon. It is used for the button label, the zero test after apply-buy
     * and the payment dialog. For example, 1000 with a 100 coupon gives "900.0".
     */
    private String getApplyBuyMoney() {
        String money;
        if (coupon != null) {
            // Float subtraction of the coupon value. A result of zero or less is clamped to "0", the
            // exact string tested in onAPIDataSuccess. Other results print in float form, e.g. "900.0".
            float pay = Float.valueOf(moneyEt.getText().toString()) - Float.valueOf(coupon.getAmount());
            if (pay <= 0) {
                money = "0";
            } else {
                money = "" + pay;
            }
        } else {
            money = moneyEt.getText().toString();
        }
        return money;
    }

    /**
     * Shown when the order still has status 0 after the third poll. It closes the loading dialog
     * and explains that the request was submitted. Its button only closes the dialog, so the
     * activity stays open.
     */
    private void paymentConfirmation() {
        HashMap<String, String> umentengMap = new HashMap<String, String>();
        umentengMap.put("PAY_CALLBACK_CONFIRM", "PAY_CALLBACK_CONFIRM");
        MobclickAgent.onEvent(this, "PAY_CALLBACK", umentengMap);
        if (null != commitDialog && commitDialog.isShowing()) {
            commitDialog.dismiss();
        }
        List<String> list = new ArrayList<String>();
        list.add("您申购申请已提交，若投资成功，我们将以信息通知您，预计起息日为" + product.getStart_date() + "。");
        list.add("若投资失败，该笔资金将返回到您的银行卡。");
        CommitConfirmDialog dialog = new CommitConfirmDialog(this, 0);
        dialog.builder().setMsg(R.string.buyInConfirm)
                .setTopTitle(R.string.buy)
                .setDescription(list)
                .setPositiveButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                })
                .show();
    }

    /**
     * Final success dialog showing the typed amount and the product's start and expiry dates. Its
     * button finishes the activity.
     */
    private void showProfitProgerss() {
        HashMap<String, String> umentengMap = new HashMap<String, String>();
        umentengMap.put("PAY_CALLBACK_SUCCESS", "PAY_CALLBACK_SUCCESS");
        MobclickAgent.onEvent(this, "PAY_CALLBACK", umentengMap);
        new CommitConfirmDialog(this, 1).builder()
                .setTopTitle(R.string.buy)
                .setMoney(moneyEt.getText().toString())
                .setStartDate(product.getStart_date())
                .setExpireDate(product.getExpire_date())
                .setPositiveButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        BuyActivity.this.finish();
                    }
                })
                .show();

    }

    /**
     * Refreshes the coupon label and the pay-amount button text. With a coupon the button shows
     * getApplyBuyMoney; without one it shows the raw amount, or the default label when the field
     * is empty.
     */
    private void setCoupon() {
        if (coupon != null) {
            setCouponTv(coupon.getName(), true);
            buyOKBtn.setText(GlobalUtils.registerSpannableString("实付", getApplyBuyMoney(), "元",
                    R.color.font_dark_gray, R.color.font_red, R.color.font_dark_gray));
        } else {
            setCouponTv("", true);
            if (!StringUtils.isEmptyString(moneyEt.getText().toString())) {
                buyOKBtn.setText(GlobalUtils.registerSpannableString("实付", moneyEt.getText().toString(), "元",
                        R.color.font_dark_gray, R.color.font_red, R.color.font_dark_gray));
            } else {
                buyOKBtn.setText("确认申购");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a COUPON_REQUEST_ID result with RESULT_OK replaces the coupon.
        if (requestCode == Const.COUPON_REQUEST_ID && resultCode == RESULT_OK) {
            coupon = (Coupon) data.getSerializableExtra("CouponDetail");
            setCoupon();
        }

    }

    /**
     * Each call resets count and starts a new Timer: first run after 1000 ms, then every 2000 ms.
     * The task only posts a message, so all order handling stays on the main thread.
     */
    private void timertask() {
        count = 0;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        };
        timer.schedule(task, 1000, 2000); // 延时1000ms后执行，2000ms执行一次
    }

    /**
     * Both fields are set to null after cancelling, so later calls are no-ops. It also closes the
     * trade loading dialog that was shown when polling started.
     */
    private void removeTimetask() {
        if (task != null) {
            task.cancel();
            task = null;

        }
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
        if (null != commitDialog && commitDialog.isShowing()) {
            commitDialog.dismiss();
        }

    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        if (StringUtils.isEqual(requestTag, "kApplyBuyRequestTag")) {
            order = productCtr.getOrder();
            // An empty order number stops the flow with a retry toast. A due amount of exactly "0"
            // means the coupon covers everything, so success is shown without payment; otherwise
            // the payment dialog opens.
            if (StringUtils.isEmptyString(order.getOrder_sn())) {
                CustormToast.showToast("请求异常，请重试!");
            } else if (StringUtils.isEqual(getApplyBuyMoney(), "0")) {
                showProfitProgerss();
            } else {
                showPayment();
            }
        } else if (StringUtils.isEqual(requestTag, "kApplyPaymentRequestTag")) {
            // pmcPhoneCodeTv was captured in onGetVerifyCode, so this reply assumes that callback
            // ran first.
            MessageCodeUtil.getInstance().sendMsg(pmcPhoneCodeTv, 2);
            CustormToast.showToast("请等待接收验证码");

        } else if (StringUtils.isEqual(requestTag, "kConfirmPaymentRequestTag")) {
            // Balance payments succeed at once. Card payments show the loading dialog and poll the
            // order state. isNeedCloseOrder is cleared before the dismissal so that onDismiss does
            // not close the order that was just paid.
            if (payMethod == 2) {
                //余额支付，直接显示购买成功
                showProfitProgerss();
            } else {
                if (commitDialog == null) {
                    commitDialog = LoadingDialog.createTradeLoadingDialog(this, R.string.buyConfirm, false);
                }
                commitDialog.show();
                timertask();
            }
            isNeedCloseOrder = false;
            transcationPasswordDialog.dismiss();
        } else if (StringUtils.isEqual(requestTag, "kQueryStateRequestTag")) {
            order = productCtr.getOrder();
            // Status 0 before the third reply does nothing and polling continues. Status 1 stops
            // polling and shows success. Statuses 2 and 3 stop polling and show the order's own
            // message.
            if (order.getOrder_status() == 0 && count >= 3) {
                paymentConfirmation();
            } else if (order.getOrder_status() == 1) {
                removeTimetask();
                showProfitProgerss();
            } else if (order.getOrder_status() == 2 || order.getOrder_status() == 3) {
                removeTimetask();
                new AlertDialog(this).builder().setMsg(order.getMsg()).setPositiveButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else if (StringUtils.isEqual(requestTag, "kCouponListRequestTag")) {
            couponList = couponCtr.getCouponList();
            if (isCouponListNull()) {
                setCouponTv("暂无可用优惠券", false);
            }
        }
        // Every success reply closes the inherited loading dialog, including the one shown in
        // onCommit and onConfirmPayment.
        dialog.dismiss();
    }

    /**
     * The coupon row is made unclickable only when the loaded list is empty; every other call
     * keeps it clickable.
     */
    private void setCouponTv(String text, boolean clickable) {
        couponTv.setText(text);
        bmUseCoupon.setClickable(clickable);
    }

    private boolean isCouponListNull() {
        // True until the coupon list reply arrives, so tapping the coupon row does nothing before
        // that.
        return couponList == null || couponList.getCouponList() == null || couponList.getCouponList().size() == 0;
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        // Only payment-confirm and payment-apply failures adjust the payment dialog. Every
        // failure, whatever its tag, ends in showError.
        if (StringUtils.isEqual(requestTag, "kConfirmPaymentRequestTag")) {
            HashMap<String, String> umentengMap = new HashMap<String, String>();
            umentengMap.put("PAY_CALLBACK_FAIL", "PAY_CALLBACK_FAIL");
            MobclickAgent.onEvent(this, "PAY_CALLBACK", umentengMap);
            if (payMethod == 2) {
                if (transcationPasswordDialog != null) {
                    transcationPasswordDialog.resetValue();
                }
                // For a balance payment, the password field is reset on any failure. With status
                // 40043 the flag is set to true before dismissing, so onDismiss closes the order.
                if (result != null && result.getStatus() == 40043) {
                    isNeedCloseOrder = true;
                    transcationPasswordDialog.dismiss();
                }
            } else {
                // For a card payment, status 600116 only clears the code field and keeps the
                // dialog open. Status 40029 closes the dialog without closing the order.
                if (result != null && result.getStatus() == 600116) {
                    transcationPasswordDialog.clearVerifyCodeEt();
                } else if (result != null && result.getStatus() == 40029) {
                    if (transcationPasswordDialog != null && transcationPasswordDialog.isShowing()) {
                        isNeedCloseOrder = false;
                        transcationPasswordDialog.dismiss();
                    }
                }
            }

        } else if (StringUtils.isEqual(requestTag, "kApplyPaymentRequestTag")) {
            // With status 40029 or 40033, a visible payment dialog is closed while the order is
            // kept open.
            if ((result != null && result.getStatus() == 40029) || (result != null && result.getStatus() == 40033)) {
                if (transcationPasswordDialog != null && transcationPasswordDialog.isShowing()) {
                    isNeedCloseOrder = false;
                    transcationPasswordDialog.dismiss();
                }
            }
        }

        showError(error);
    }

    private void showPayment() {
        // Compares the amount due after the coupon with the balance. A missing balance counts as 0.
        double requestMoney = Double.valueOf(getApplyBuyMoney());
        String customerMoney = MemoryCache.getInstance().getCurrentMember().getCustomer_money();
        double myMoney = (customerMoney == null ? 0 : Double.valueOf(customerMoney));
        //余额足够支付申购金额
        if (requestMoney <= myMoney) {
            payMethod = 2;
        } else {
            payMethod = 1;
        }
        // Reset for every new dialog, so closing it without paying closes the order.
        isNeedCloseOrder = true;
        transcationPasswordDialog = new TranscationPasswordDialog(this, new TranscationPasswordDialog.OnInputEnd() {
            @Override
            public void onCommit(String password) {
                // Balance path: sends the trade password with no card and no code, and payMethod
                // is set to 2 so the reply is handled as a balance payment.
                dialog.show();
                payMethod = 2;
                productCtr.sendConfirmPaymentRequest(order.getOrder_sn(), null, payMethod, password, null);
                HashMap<String, String> umentengMap = new HashMap<String, String>();
                umentengMap.put("BALANCE_PAY", "BALANCE_PAY");
                MobclickAgent.onEvent(BuyActivity.this, "CONFIRM_PAY", umentengMap);
            }

            @Override
            public void onGetVerifyCode(TextView verifyCodeTv) {
                // Keeps the code TextView for the kApplyPaymentRequestTag success handler. The
                // request uses the first bound bank card, so at least one card must be bound.
                pmcPhoneCodeTv = verifyCodeTv;
                MessageCodeUtil.getInstance().sendMsg(verifyCodeTv, 2);
                Member member = MemoryCache.getInstance().getCurrentMember();
                productCtr.sendApplyPaymentRequest(order.getOrder_sn(), member.getBind_bank_card().get(0).getBank_card());
            }

            @Override
            public void onConfirmPayment(String paymentCode) {
                // Card path: sends the first bound card and the SMS code with payMethod 1, so a
                // success reply starts order polling.
                dialog.show();
                Member member = MemoryCache.getInstance().getCurrentMember();
                payMethod = 1;
                productCtr.sendConfirmPaymentRequest(order.getOrder_sn(), member.getBind_bank_card().get(0).getBank_card(), payMethod, null, paymentCode);
                HashMap<String, String> umentengMap = new HashMap<String, String>();
                umentengMap.put("BANKCARD_PAY_", "BANKCARD_PAY_" +
                        member.getBind_bank_card().get(0).getBank_name());
                MobclickAgent.onEvent(BuyActivity.this, "CONFIRM_PAY", umentengMap);
            }

            @Override
            public void onDismiss() {
                // This runs on every dismissal, including those done in code, so callers set the
                // flag before calling dismiss.
                if (isNeedCloseOrder) {
                    productCtr.sendCloseOrderRequest(order.getOrder_sn());
                }
            }
        }, 1).builder().setAction("支付").setMoney(getApplyBuyMoney()).setEnoughMoney(payMethod != 1);
        // The enough-money flag was already set from the balance comparison above. Without a trade
        // password only the pay method shown is forced to card payment.
        if (!MemoryCache.getInstance().isSetTradePwd()) {
            payMethod = 1;
        }
        transcationPasswordDialog.setPayMethodType(payMethod);
        transcationPasswordDialog.show();
    }
}
