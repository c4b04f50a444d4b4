/*
 * Shows the member's balance and any frozen amount from the in-memory member cache, and decides
 * whether the withdraw button may proceed. Each resume sends a user-info request through
 * MemberCtr. A success with the user-info tag reruns initView, which repaints from the refreshed
 * cache. A withdraw tap needs, in order, a bound bank card, a set trade password and a positive
 * balance; the first missing one shows a toast and stops there.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.TradePasswordDialog;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class AccountBalanceActivity extends BaseActivity implements ActivityListener,View.OnClickListener{
	private MemberCtr memberCtr;
	
	// Freeze view
	private View abmFreeze;
	private TextView abmFreezeMoney,myBalance,withdrawsCash;
	
	/**
	 * View lookup and listener wiring happen once; later initView calls only refresh the amounts.
	 */
	private boolean hasInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is started with a URI scheme, the login check runs first, and the
		// activity finishes if isNeedLogin returns true.
		String scheme = getIntent().getScheme();
		if(!StringUtils.isEmptyString(scheme)){
			if(IntentUtils.isNeedLogin(this)){
				finish();
			}
		}
		setContentView(R.layout.account_balance_main);
		setTitle(R.string.accountBalance);
		initView();
		memberCtr = new MemberCtr(this);
	}

	private void initView() {
		if(!hasInit){
			abmFreeze = findViewById(R.id.abmFreeze);
			abmFreezeMoney = (TextView) findViewById(R.id.abmFreezeMoney);
			//Set balance
			myBalance = (TextView) findViewById(R.id.tvMoneyRed);
			findViewById(R.id.tmrRoot).setOnClickListener(this);
			
			withdrawsCash = (TextView) findViewById(R.id.withdrawsCash);
			withdrawsCash.setText("提现");
			withdrawsCash.setOnClickListener(this);
			findViewById(R.id.tmrBottomTv).setVisibility(View.VISIBLE);
			findViewById(R.id.tmrRightTv).setVisibility(View.VISIBLE);
			hasInit = true;
		}
		// Amounts are filled only for registered users; otherwise the texts keep their layout
		// defaults.
		if(MemoryCache.getInstance().isRegisterUser()){
			myBalance.setText(StringUtils.formatMoney(MemoryCache.getInstance().getCurrentMember().getCustomer_money()));
			setFreezeView();
		}
	}
	
	/**
	 * The freeze row is shown only for a positive frozen amount; otherwise it is hidden.
	 */
	private void setFreezeView(){
		String freeze = MemoryCache.getInstance().getCurrentMember().getFrozen_money();
		// The row is hidden first so it disappears again when the frozen amount drops. For
		// example, "0.00" parses to 0 and stays hidden, while "12.5" makes the row visible with
		// the formatted amount.
		abmFreeze.setVisibility(View.GONE);
		if(!StringUtils.isEmptyString(freeze)){
			float freezeF = Float.valueOf(freeze);
			if(freezeF>0){
				abmFreeze.setVisibility(View.VISIBLE);
				abmFreezeMoney.setText(StringUtils.formatMoney(freeze));
			}
		}
	}
	
	private void loadData() {
		memberCtr.sendUserInfoRequest();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountBalanceActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountBalanceActivity"); 
		MobclickAgent.onResume(this);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.withdrawsCash:
			//体现跳到提现申请页面
			if(!MemoryCache.getInstance().isBindBankCard()){
				CustormToast.showToast("请先添加银行卡!");
				IntentUtils.entryBankCardAdd(this);
				return;
			} else if(!MemoryCache.getInstance().isSetTradePwd()){
				CustormToast.showToast("请设置交易密码");
				// Committing a trade password reruns initView so the screen repaints from the
				// cache.
				new TradePasswordDialog(AccountBalanceActivity.this, new TradePasswordDialog.OnInputEnd(){
					@Override
					public void onCommit(String tradePwd) {
						initView();
					}
					
				},1).builder().show();
				return;
			} else {
				// The cached balance string is parsed here. For example, "0" gives 0, which shows
				// the insufficient-balance toast and returns before the withdraw page opens.
				float balance = Float.parseFloat(MemoryCache.getInstance().getCurrentMember().getCustomer_money());
				if(balance <= 0){
					CustormToast.showToast("余额不足");
					return;
				}
				IntentUtils.entryWithdrawCash(this);
			}
			break;
		case R.id.tmrRoot:
			//我的余额跳到余额明细页面
			IntentUtils.entryBalanceDetail(this);
			break;
		}
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Only the user-info tag triggers a repaint, but the dialog is dismissed after any
		// success.
		if(StringUtils.isEqual(requestTag, "kUserInfoRequestTag")){
			initView();
		}
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// Failures are passed to showError with the error text.
		showError(error);
	}
}
