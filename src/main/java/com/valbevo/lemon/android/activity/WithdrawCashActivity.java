/*
 * Lets the member withdraw account balance to the first bank card bound to their profile. onCreate
 * builds the controllers, fills the views, and requests the withdrawal count; a successful reply
 * rebuilds the views. Entering an amount (cut to two decimals) and ticking the agreement box
 * enables the button, and checkParams validates the amount before opening a transaction password
 * dialog that submits the withdrawal. After a successful submit, a Timer polls the withdrawal
 * state through the Handler up to three times, and replies end in a success, failure or "being
 * confirmed" dialog. removeTimetask is the shared teardown for the timer and the dialogs, and
 * onDestroy also calls it.
 */
package com.valbevo.lemon.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.AccountWithdraw;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.utils.popup.CommitConfirmDialog;
import com.valbevo.lemon.android.utils.popup.TranscationPasswordDialog;
import com.valbevo.lemon.android.views.dialog.LoadingDialog;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提现
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener, ActivityListener{

    /**
     * Card number sent with the withdrawal; set in initView from the first bound card.
     */
    private BankCard bankCard;
    private AssetsCtr assetsCtr;
    private MemberCtr memberCtr;
    /**
     * Cached at onCreate; its customer_money supplies the hint, the "all" fill and the upper limit
     * checked in checkParams.
     */
    private Member member;

    private ImageView bankIconIv;
    private TextView  bankTv;
    private EditText  moneyEt;
    private TextView  withdrawCashTv;
    private TextView  ravAgreement;
    private CheckBox  showPwdCb;
    private Button    withdrawBtn;
    /**
     * Created lazily on the first commit and then reused; closed by removeTimetask or by a failed
     * submit.
     */
    private Dialog    commitDialog;//提交的圆形dialog
    private Timer timer;
    private TimerTask task;
    private TranscationPasswordDialog transcationPasswordDialog;
    /**
     * Number of state polls sent since the last timertask call.
     */
    private int count = 0;

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity,
     * and timer ticks are handled there instead of on the Timer thread. Each what=1 message sends
     * a state request for the withdraw id from the last submit. With a 1000 ms delay and a 2000 ms
     * period, ticks land near 1 s, 3 s and 5 s. At the third tick count reaches 3, and the
     * confirmation dialog replaces further polling unless a status 1 or 2 reply stopped it
     * earlier.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what) {
                case 1:
                    count++;
                    assetsCtr.sendWithdrawStateRequest(assetsCtr.getAccountWithdraw().getWithdraw_id());
                    if(count >= 3) {
                        commitConfirmationBack();
                        removeTimetask();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );

        setContentView( R.layout.withdraw_cash_main );
        assetsCtr = new AssetsCtr( this );
        memberCtr = new MemberCtr(this);
        member    = MemoryCache.getInstance().getCurrentMember();

        setTitle( R.string.withdrawCash );
        initView();
        loadData();
    }

    private void initView(){
        findViewById( R.id.wcmAgreement ).setVisibility( View.GONE );
        bankIconIv = (ImageView) findViewById( R.id.bankIconIvId );
        bankTv     = (TextView) findViewById( R.id.bankTvId );
        withdrawBtn = (Button) findViewById( R.id.withdrawsCashCommit );
        withdrawBtn.setOnClickListener( this );
        // The button starts disabled and is enabled only while the amount is non-empty and the
        // agreement box is checked.
        setButtonView( false );

        ravAgreement = (TextView)findViewById( R.id.ravAgreement );
        ravAgreement.setText(GlobalUtils.registerSpannableString("已阅读并同意", "《服务协议》", R.color.font_dark_gray, R.color.font_blue, 1, 1));
        ravAgreement.setOnClickListener( this );

        moneyEt         = (EditText) findViewById( R.id.moneyEtId );
        moneyEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //最多保留两位小数
                if(!(editable.toString().indexOf(".") < 0) && (editable.toString().indexOf(".") < editable.toString().length() - 3)) {
                    String tempStr = editable.toString().substring( 0, editable.toString().indexOf(".") + 3 );
                    moneyEt.setText( tempStr );
                    moneyEt.setSelection(moneyEt.getText().length());
                }
                // Same enabling rule as the checkbox listener below, so the state stays consistent
                // whichever control changes last.
                if(editable == null || StringUtils.isEmptyString(editable.toString()) || !showPwdCb.isChecked()) {
                    setButtonView( false );
                } else {
                    setButtonView( true );
                }
            }
        } );
        moneyEt.setHint("最多可转出" + member.getCustomer_money());

        findViewById( R.id.allTvId ).setOnClickListener( this );

        showPwdCb = (CheckBox) findViewById( R.id.showPwdCbId );
        showPwdCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if(StringUtils.isEmptyString( moneyEt.getText().toString() ) || !showPwdCb.isChecked()) {
                    setButtonView( false );
                } else {
                    setButtonView( true );
                }
            }
        });

        withdrawCashTv = (TextView) findViewById( R.id.withdrawCashTvId );
        // Shows how many withdrawals remain today; checkParams blocks the submit when this is zero
        // or less.
        withdrawCashTv.setText(GlobalUtils.registerSpannableString("今日还可转出", MemoryCache.getInstance().getCurrentMember().getTodaySurplusNum() + "次", R.color.font_light_gray, R.color.font_red, 1, 1));

        // Requires at least one bound card: an empty list makes get(0) throw.
        bankCard = MemoryCache.getInstance().getCurrentMember().getBind_bank_card().get( 0 );
        ImageLoader.getInstance().displayImage( bankCard.getLogo(), bankIconIv, GlobalUtils.getDisplayImageOptions() );
        String bankNameEnd = bankCard.getBank_name() + " (尾号" + StringUtils.formatBankCardEnd(bankCard.getBank_card()) + ")";
        bankTv.setText( bankNameEnd );
    }

    /**
     * Besides the colours, clickability is toggled, so a disabled button never reaches onClick.
     */
    public void setButtonView(boolean isEnable) {
        withdrawBtn.setBackgroundResource(isEnable ? R.drawable.finance_yellow : R.drawable.finance_gray);
        withdrawBtn.setTextColor(isEnable ? GlobalUtils.getColorById(R.color.font_black) : GlobalUtils.getColorById(R.color.white));
        withdrawBtn.setClickable(isEnable);
    }

    private void loadData(){
        // This loading dialog is closed at the end of onAPIDataSuccess.
        dialog.show();
        memberCtr.sendWithdrawalsCountRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and pause pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd("WithdrawCashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WithdrawCashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no state request fires after the activity is gone.
        removeTimetask();
    }

    /**
     * 提现成功的回调，提示用户预计到账时间
     */
    private void commitSuccessBack(String arriveTime) {
        // The arrival time from the state reply goes into the description; the OK button closes
        // the activity.
        new CommitConfirmDialog(this, 0).builder().setMsg(R.string.balanceOutSuccess)
        .setTopTitle(R.string.balanceOutResult)
        .setDescription("预计到账时间" + arriveTime + "24点前，请注意查收")
        .setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).show();
    }

    /**
     * 确认是否提现成功的回调，确认连续请求三次，无error时主动提示结果
     */
    private void commitConfirmationBack() {
        // Shown when three polls finish without a status 1 or 2 reply; OK closes the activity.
        new CommitConfirmDialog(this, 0).builder().setMsg(R.string.confirmation_withdraw)
        .setTopTitle(R.string.confirmation_withdraw)
        .setDescription("提现成功后，将以短信通知您，请注意查收")
        .setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).show();
    }

    /**
     * Checks run in order and only the first failure shows a toast. The lone "." is rejected
     * before Float.parseFloat, which would throw on it. Example: with a balance of "100.00", an
     * entry of "100.01" parses larger and is refused. Passing all checks opens the password
     * dialog, which shows the amount.
     */
    private void checkParams(){
        String moneyStr = moneyEt.getText().toString();
        if(MemoryCache.getInstance().getCurrentMember().getTodaySurplusNum() <= 0){
            CustormToast.showToast("每日余额提现次数最多5次");
        } else if(StringUtils.isEmptyString( moneyStr ) || moneyStr.equals(".")){
            CustormToast.showToast("请输入提现金额");
        } else if(!showPwdCb.isChecked()){
            CustormToast.showToast("请同意提现的服务协议");
        } else if(Float.parseFloat( moneyStr ) > Float.parseFloat( member.getCustomer_money() )){
            CustormToast.showToast("余额不足，请修改提现金额");
        } else {
            MobclickAgent.onEvent(this, "CLICK_WITHDRAW");
            transcationPasswordDialog = new TranscationPasswordDialog(this, new TranscationPasswordDialog.OnInputEnd() {

                @Override
                public void onGetVerifyCode(TextView textView) {}

                public void onCommit(String pwd) {
                    if (commitDialog == null) {
                        commitDialog = LoadingDialog.createTradeLoadingDialog(WithdrawCashActivity.this, R.string.withdrawCashConfirm, false);
                    }
                    commitDialog.show();
                    // The password dialog closes before the request is sent; the loading dialog
                    // stays until polling ends or the submit fails.
                    transcationPasswordDialog.dismiss();

                    // Uses the field's text at commit time. A success tagged
                    // kAccountWithdrawRequestTag starts the polling.
                    assetsCtr.sendPostAccountWithdraw( bankCard.getBank_card(), moneyEt.getText().toString(), pwd);
                }

                @Override
                public void onConfirmPayment(String code) {}

                @Override
                public void onDismiss() {}
            }, 0).builder().setMoney( moneyStr );
            transcationPasswordDialog.show();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ravAgreement:
                // Opens the configured withdrawal agreement page with an empty title.
                IntentUtils.entryWebView( WithdrawCashActivity.this, "", MemoryCache.getInstance().getConfigInfo().getTake_out_url() );
                break;
            case R.id.allTvId:
                // Fills the whole balance and moves the cursor to its end.
                moneyEt.setText( member.getCustomer_money() );
                Selection.setSelection(moneyEt.getText(), member.getCustomer_money().length());
                break;
            case R.id.withdrawsCashCommit:
                checkParams();
                break;
            default:
                break;
        }
    }

    private void timertask() {
        // count is reset so each withdrawal gets a fresh three polls.
        count = 0;
        timer = new Timer();
        task = new TimerTask(){
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage( message );
            }
        };
        // The TimerTask runs on the Timer's own thread, so it only posts a message and leaves the
        // work to the handler.
        timer.schedule(task, 1000, 2000);
    }

    /**
     * Nulls each field after cancelling, so repeated calls from the handler, the state reply and
     * onDestroy do no double work.
     */
    private void removeTimetask() {
        if(task != null) {
            task.cancel();
            task = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(commitDialog != null && commitDialog.isShowing()) {
            commitDialog.dismiss();
        }
        if(transcationPasswordDialog != null) {
            transcationPasswordDialog.dismiss();
        }
    }

    @Override
    public void onAPIDataSuccess( String requestTag ) {
        // Replies are told apart only by their request tag.
        if(StringUtils.isEqual(requestTag, "kAccountWithdrawRequestTag")){
            MobclickAgent.onEvent(this, "WITHDRAW_SUCCESS");
            timertask();
        } else if(StringUtils.isEqual(requestTag, "kCheckBankCardRequestTag")){
            // Rebuilding the views refreshes the remaining-count text and the card shown.
            initView();
        } else if(StringUtils.isEqual(requestTag, "kWithdrawCashCountRequestTag")){
            initView();
        } else if(StringUtils.isEqual( requestTag, "kWithdrawStateRequestTag" )) {
            AccountWithdraw withdrawState = assetsCtr.getAccountWithdraw();
            // Status 1 means success and 2 means failure with a server message; any other status
            // keeps the timer running.
            if(withdrawState.getStatus() == 1) {
                removeTimetask();
                commitSuccessBack( assetsCtr.getAccountWithdraw().getArrivalDate() );
            } else if(withdrawState.getStatus() == 2){
                removeTimetask();
                new AlertDialog(this).builder().setMsg(withdrawState.getMsg()).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        }
        // Runs for every successful reply, whatever the tag.
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String message, String requestTag ) {

        if(StringUtils.isEqual( requestTag, "kAccountWithdrawRequestTag" )){
            if(transcationPasswordDialog != null) {
                // The password input is cleared after any submit failure; status 40043
                // additionally dismisses the dialog.
                transcationPasswordDialog.resetValue();
            }
            if(result != null && result.getStatus() == 40043) {
                transcationPasswordDialog.dismiss();
            }
            if(commitDialog != null) {
                commitDialog.dismiss();
            }
        }

        // Failed state polls stay silent and the timer keeps polling; every other failure shows
        // the message.
        if(!StringUtils.isEqual(requestTag, "kWithdrawStateRequestTag")){
            showError(message);
        }
    }
}
