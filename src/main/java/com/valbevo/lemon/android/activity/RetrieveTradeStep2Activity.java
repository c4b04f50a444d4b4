/*
 * Sends an SMS code to the current member's mobile as soon as the screen opens, then checks the
 * code the user types with the server. Name and ID number arrive as the intent extras
 * "customerName" and "idcard" from step 1. A successful check opens a TradePasswordDialog that
 * carries name, ID and code. Committing that dialog sets RESULT_OK and finishes, and step 1 passes
 * this result on. Replies come back through onAPIDataSuccess and onAPIDataFailure, split by
 * request tag.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.utils.popup.TradePasswordDialog;
import com.valbevo.lemon.android.views.custorm.MessageCodeUtil;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 会员找回交易密码的第二步
 */
public class RetrieveTradeStep2Activity extends BaseActivity implements
		ActivityListener, View.OnClickListener, TextWatcher {
	private MemberCtr memberCtr ;
	private TextView codeTv ;
	private EditText codeEt ;
	private Button confirmBtn;
	/**
	 * Stored when the check is sent so the success handler can put the same code into the BankCard
	 * it builds.
	 */
	private String codeStr ;
	private String idcard , name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_trade_step2_layout);
		initTitle();
		initView();
		// The extra keys must match what step 1's intent writes; a missing extra leaves the field
		// null.
		name = getIntent().getStringExtra("customerName");
		idcard = getIntent().getStringExtra("idcard");
		memberCtr = new MemberCtr(this);
		// A code is requested on every creation of this activity, before the user taps anything.
		sendMsg();
	}
	
	public void initTitle() {
		setTitle(R.string.title_retrieve_trade);
	}
	private void initView() {
		codeTv = (TextView)findViewById(R.id.codeBtnId) ;
		codeTv.setOnClickListener(this);
		codeEt = (EditText)findViewById(R.id.codeEtId) ;
		codeEt.addTextChangedListener(this);
		confirmBtn = (Button) findViewById(R.id.confirmBtnId);
		confirmBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmBtnId:
			checkParams();
			break;
		case R.id.codeBtnId:
			sendMsg(); 
			break ;
		default:
			break;
		}
	}
	
	private void sendMsg() {
		dialog.show();
		// Both the send and the check use the scene "findTradePwd". The check in checkParams reads
		// the number through MemoryCache.getInstance().getMobile() instead.
		memberCtr.sendGetSMSVerifyCodeRequest(MemoryCache.getInstance().getCurrentMember().getMobile(), "findTradePwd", "txt");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RetrieveTradeStep2Activity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RetrieveTradeStep2Activity");
		MobclickAgent.onPause(this);
	}
	
	private void checkParams () {
		codeStr = codeEt.getText().toString() ;
		// An empty code only shows a toast and sends nothing; a non-empty code of any length goes
		// to the server.
		if( StringUtils.isEmptyString(codeStr)) {
			CustormToast.showToast(R.string.prompt_code_not_standard);
		} else {
			memberCtr.sendCheckoutCodeRequest(MemoryCache.getInstance().getMobile(), "findTradePwd", codeStr);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Before the first edit the button is still clickable, because setOnClickListener makes it
		// so; checkParams catches an empty code in that case.
		if (!StringUtils.isEmptyString(s.toString())) {
			confirmBtn.setBackgroundResource(R.drawable.finance_yellow);
			confirmBtn.setTextColor(GlobalUtils.getColorById(R.color.font_black));
			confirmBtn.setClickable(true);
		} else {
			confirmBtn.setBackgroundResource(R.drawable.finance_gray);
			confirmBtn.setTextColor(GlobalUtils.getColorById(R.color.white));
			confirmBtn.setClickable(false);
		}
	}
	
	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag,
				"kGetSMSVerifyCodeRequestTag")) {
        	// codeTv is handed to MessageCodeUtil, and the notice naming the target mobile is
        	// shown, only after the server accepts the send request.
        	MessageCodeUtil.getInstance().sendMsg(codeTv, 2);
        	new AlertDialog(RetrieveTradeStep2Activity.this).builder()
        	.setMsg(getString(R.string.sendMobileCode)+"\n"+MemoryCache.getInstance().getCurrentMember().getMobile()).setPositiveButton("知道了",new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}}).show();
		}else if (StringUtils.isEqual(requestTag,
				"kSMSCheckVerifyCodeRequestTag")) {
			// BankCard is used as a carrier here: its bank_card field holds the ID number, not a
			// card number.
			BankCard bankCard = new BankCard();
			bankCard.setCustomer_name(name) ;
			bankCard.setBank_card(idcard);
			bankCard.setVerifyCode(codeStr);
			// onCommit ignores the entered password and just reports RESULT_OK and closes.
			new TradePasswordDialog(RetrieveTradeStep2Activity.this, new TradePasswordDialog.OnInputEnd() {
				
				@Override
				public void onCommit(String pwd) {
					setResult(RESULT_OK);
					finish();
				}
			}, 1, bankCard).builder().show();
		}
		// Dismissed after either reply tag.
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// Both request tags are handled the same way, by showing the server's error.
		if (StringUtils.isEqual(requestTag,
				"kGetSMSVerifyCodeRequestTag")) {
			showError(error);
		}else if (StringUtils.isEqual(requestTag,
				"kSMSCheckVerifyCodeRequestTag")) {
			showError(error);
		}
	}
}
