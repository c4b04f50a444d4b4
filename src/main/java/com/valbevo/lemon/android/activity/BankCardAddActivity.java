/*
 * Collects a name, ID number and bank card number to start binding a card, with the reserved
 * mobile number filled from MemoryCache and locked. The confirm button's state is handled by an
 * EidtTextWatcher on each of the three editable fields. On confirm, checkParams checks lengths,
 * shows the progress dialog and sends the bind request through MemberCtr. On success, the returned
 * BankCard gets the entered name and ID and the next bind step opens; on failure, status 40040
 * shows an alert and any other status goes to showError.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.views.custorm.EidtTextWatcher;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 添加银行卡绑定
 * 
 */
public class BankCardAddActivity extends BaseActivity implements
		ActivityListener,View.OnClickListener {

	private Button confirmBtn;

	/**
	 * Captured in checkParams and reused in onAPIDataSuccess to fill the returned BankCard, so
	 * they hold the values sent with the request.
	 */
	private String usernameStr;
	private String identityStr;
	private String bankCardStr;
	private String reservedMobileStr;

	private ClearEditText usernameEt;
	private ClearEditText identityEt;
	private ClearEditText bankCardEt;
	private ClearEditText reservedMobileEt;

	private MemberCtr memberCtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_add_layout);
		// Logs an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "ENTRY_INPUT_IDCARD_AND_BANKCARD");
		initTitle();
		initView();
		// Created after the views, since it is first used only when confirm is tapped.
		memberCtr = new MemberCtr(this);
	}

	public void initTitle() {
		setTitle(R.string.title_bank_card_add);
	}

	private void initView() {

		// Each row is an included layout with the same child ids, so children are looked up
		// through the row view and not the activity.
		View tempView = findViewById(R.id.usernameIcId);
		tempView.setOnClickListener(this);
		((TextView) tempView.findViewById(R.id.titleTvId)).setText("姓名:");
		usernameEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		usernameEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
		usernameEt.setHint(R.string.input_name);
		usernameEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		InputFilter[] nameFilters = new InputFilter[1]; // 设置EditText的最大输入长度
		// Caps typing at 20 characters, matching the upper bound checkParams enforces.
		nameFilters[0] = new InputFilter.LengthFilter(20);
		usernameEt.setFilters(nameFilters);

		tempView = findViewById(R.id.identityIcId);
		
		TextView identityNameTv = (TextView) tempView.findViewById(R.id.titleTvId);
		identityNameTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		identityNameTv.setText("身份证号:");
		identityEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		identityEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
		identityEt.setHint(R.string.input_identity);
		identityEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		InputFilter[] idcardFilters = new InputFilter[1]; // 设置EditText的最大输入长度
		// Allows at most 18 characters; checkParams then accepts only 15 or 18.
		idcardFilters[0] = new InputFilter.LengthFilter(18);
		identityEt.setFilters(idcardFilters);
		
		tempView = findViewById(R.id.bankCardIcId);
		TextView bankCardNameTv = (TextView) tempView.findViewById(R.id.titleTvId);
		bankCardNameTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		bankCardNameTv.setText("银行卡号:");
		bankCardEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		bankCardEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
		bankCardEt.setHint(R.string.input_brank_card);
		bankCardEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		
		bankCardEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] bankCardFilters = new InputFilter[1]; // 设置EditText的最大输入长度
		// Card numbers are digits only and capped at 19 characters.
		bankCardFilters[0] = new InputFilter.LengthFilter(19);
		bankCardEt.setFilters(bankCardFilters);

		tempView = findViewById(R.id.reservedMobileIcId);
		TextView reservedMobileTv = (TextView) tempView.findViewById(R.id.titleTvId);
		reservedMobileTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		reservedMobileTv.setText("预留手机:");
		reservedMobileEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		reservedMobileEt.setHint(R.string.input_reserved_mobile);
		reservedMobileEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		// 预留手机号不可编辑
		reservedMobileEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		reservedMobileEt.setInputType(InputType.TYPE_NULL);
		// checkParams requires this text to be exactly 11 characters, so the formatted value is
		// what gets measured.
		reservedMobileEt.setText(StringUtils.formatPhoneNum(MemoryCache
				.getInstance().getMobile()));
		reservedMobileEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));

		confirmBtn = (Button) findViewById(R.id.confirmBtnId);
		confirmBtn.setOnClickListener(this);
		
		// The locked mobile field gets no watcher; only the three typed fields drive the button.
		usernameEt.addTextChangedListener(new EidtTextWatcher(confirmBtn, usernameEt, identityEt, bankCardEt));
		identityEt.addTextChangedListener(new EidtTextWatcher(confirmBtn, usernameEt, identityEt, bankCardEt));
		bankCardEt.addTextChangedListener(new EidtTextWatcher(confirmBtn, usernameEt, identityEt, bankCardEt));		

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmBtnId:
			checkParams();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BankCardAddActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardAddActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 验证输入参数是否合法
	 */
	private void checkParams() {
		usernameStr = usernameEt.getText().toString();
		identityStr = identityEt.getText().toString();
		bankCardStr = bankCardEt.getText().toString();
		reservedMobileStr = reservedMobileEt.getText().toString();
		// A 2-character name such as "张三" passes and a 1-character name fails; an ID of 17
		// characters fails both allowed lengths.
		if (usernameStr.length() < 2 || usernameStr.length() > 20) {
			CustormToast.showToast("姓名2-20个汉字");
		} else if (identityStr.length() != 15 && identityStr.length() != 18) {
			CustormToast.showToast("请输入正确的身份证");
		} else if (StringUtils.isEmptyString(reservedMobileStr)
				|| reservedMobileStr.length() != 11) {
			CustormToast.showToast("请输入正确的预留手机号");
		} else {
			// The card number is sent as typed; the dialog is dismissed in onAPIDataSuccess or in
			// the 40040 failure branch.
			dialog.show();
			memberCtr.sendBindBankCardRequest(usernameStr, identityStr, bankCardStr);
		}
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag, "kBindBankCardRequestTag")) {
			// The bind reply fills the card; the name and ID come from the fields captured at
			// submit time.
			BankCard bankCard = memberCtr.bankCard;
			bankCard.setCustomer_name(usernameStr);
			bankCard.setIdcard(identityStr);
			IntentUtils.entryBankCardBind(BankCardAddActivity.this, bankCard);
			// Finishing means back from the bind screen does not return to this form.
			finish();
		}
		// Dismissed for any success tag, not just the bind request.
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if (StringUtils.isEqual(requestTag, "kBindBankCardRequestTag")) {
			// Status 40040 shows the server message in a modal alert whose button handler does
			// nothing of its own.
			if(result.getStatus()==40040){
				new AlertDialog(this).builder().setMsg(error)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				dialog.dismiss();
			}else{
				// Any other status goes to the inherited showError with the server message.
				showError(error);
			}
		}
	}

}
