/*
 * Second step of binding a bank card: it shows the card passed in the "bank" extra, asks for a
 * verification code on opening, and submits the code with the card number. The confirm button is
 * live only while the code field holds exactly six characters and the agreement box is ticked, and
 * both the text watcher and the checkbox listener recompute that state. MemberCtr reports back
 * through onAPIDataSuccess and onAPIDataFailure, which branch on the request tag. A successful
 * resend request restarts the code prompt through sendMsg, and a successful confirm closes the
 * screen.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.valbevo.lemon.android.views.custorm.MessageCodeUtil;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class BankCardBindActivity extends BaseActivity implements ActivityListener, View.OnClickListener {
	private CheckBox agreementCb;
	private EditText codeEt;
	private Button confirmBtn;
	private ImageView closeIv;
	private TextView bankCardTypeTv;
	private BankCard bank;
	private TextView codeTv;
	private String codeStr;
	private MemberCtr memberCtr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_bind_layout);
		// Only initView null-checks bank before using it.
		bank = (BankCard) getIntent().getSerializableExtra("bank");
		initTitle();
		initView();
		memberCtr = new MemberCtr(this);
		// The first code prompt runs as soon as the screen opens, before the user taps anything.
		sendMsg();
	}
	public void initTitle(){
		setTitle(R.string.title_bank_card_add);
	}
	
	private void initView(){
		View bankCardTypeView= findViewById(R.id.bankCardTypeIcId);
		bankCardTypeView.setOnClickListener(this);
		TextView bankCardTypeNameTv= (TextView) bankCardTypeView.findViewById(R.id.nameItemTvId);
		bankCardTypeNameTv.setText("卡类型");
		bankCardTypeTv= (TextView) bankCardTypeView.findViewById(R.id.valueItemTvId);
		bankCardTypeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if(bank!=null){
			bankCardTypeTv.setText(bank.getBank_name()+" "+bank.getCard_type());
		}
		codeTv=(TextView)findViewById(R.id.codeBtnId);
		codeTv.setOnClickListener(this);
		codeEt=(EditText)findViewById(R.id.codeEtId);
		codeEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Exactly six characters are required, so "12345" or "1234567" both leave the
				// button disabled even with the box ticked.
				if(s!=null && s.toString().length()==6 && agreementCb.isChecked()){
					setButtonView(true);
				}else{
					setButtonView(false);	
				}
			}
		});
		closeIv = (ImageView)findViewById(R.id.closeIvId);
		closeIv.setOnClickListener(this);
		TextView bindProtocolTv = (TextView) findViewById(R.id.bindProtocolTvId);
		bindProtocolTv.setText(GlobalUtils.registerSpannableString("我同意", "《银行绑定卡及解绑协议》", R.color.font_black, R.color.font_blue,
				1.0f, 1.0f));
		bindProtocolTv.setOnClickListener(this);
		// checkRegister refuses to submit while the agreement box is unticked.
		agreementCb = (CheckBox) findViewById(R.id.showPwdCbId);
		agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Repeats the watcher's rule so that ticking or unticking the box after typing
				// also updates the button.
				if(codeEt.getText()!=null && codeEt.getText().toString().length()==6 && agreementCb.isChecked()){
					setButtonView(true);
				}else{
					setButtonView(false);	
				}
			}
		});
		confirmBtn = (Button)findViewById(R.id.confirmBtnId);
        confirmBtn.setOnClickListener(this);
        // The button starts disabled because the field is empty and the box state is not yet known
        // to the rule.
        setButtonView(false);
	}
	public void setButtonView(boolean enabled){
        confirmBtn.setBackgroundResource(enabled?R.drawable.finance_yellow:R.drawable.finance_gray);
        confirmBtn.setTextColor(enabled?GlobalUtils.getColorById(R.color.font_black):GlobalUtils.getColorById(R.color.white));
        // When it is not clickable, clicks never reach onClick, so checkRegister's own checks act
        // as a second guard.
        confirmBtn.setClickable(enabled);
	}
	private void sendMsg(){
		// Runs on create and again after each successful kBindBankCardRequestTag response.
		MessageCodeUtil.getInstance().sendMsg(codeTv, 2);
		codeTv.setEnabled(true);
		CustormToast.showToast("请等待接收验证码");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirmBtnId:
			checkRegister();
			break;
		case R.id.codeBtnId:
			// The loading dialog is dismissed in onAPIDataSuccess, or through showError when the
			// request fails.
			dialog.show();
			memberCtr.sendBindBankCardRequest(bank.getCustomer_name(), bank.getIdcard(), bank.getBank_card());
			break;
		case R.id.bindProtocolTvId:
			// Opens the agreement page from the cached config with an empty title.
			IntentUtils.entryWebView(this, "",MemoryCache.getInstance().getConfigInfo().getCard_agreement_url());
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so analytics can time the
		// visit.
		MobclickAgent.onPageStart("BankCardBindActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BankCardBindActivity");
		MobclickAgent.onPause(this);
	}
	private void checkRegister(){
		codeStr=codeEt.getText().toString();
		// Only emptiness is checked here, and a code of another length passes to the request.
		if (StringUtils.isEmptyString(codeStr)) {
			CustormToast.showToast(R.string.prompt_six_code_not_standard);
			return;
		}
		if (!agreementCb.isChecked()) {
			CustormToast.showToast("请同意银行卡绑定及解绑协议");
			return;
		}
		// The event name is built from the bank name, so each bank is counted separately.
		MobclickAgent.onEvent(this, "BIND_BANKCARD_"+bank.getBank_name());
		memberCtr.sendBindBankCardConfirmRequest(bank.getBank_card(),codeStr);
		
	}
	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Tags are matched as literal strings, and a success with any other tag only dismisses the
		// dialog.
		if(StringUtils.isEqual(requestTag, "kBindBankCardConfirmRequestTag")){
			CustormToast.showToast("绑定成功");
			MobclickAgent.onEvent(this, "BIND_BANKCARD_SUCCESS");
			finish();
		}else if(StringUtils.isEqual(requestTag, "kBindBankCardRequestTag")){
			sendMsg();
		}
		// Runs for every tag, including after finish() has been called.
		dialog.dismiss();
	}
	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// Both known tags go through showError, which also dismisses the loading dialog. Other
		// tags leave it showing.
		if(StringUtils.isEqual(requestTag, "kBindBankCardConfirmRequestTag")){
			showError(error);
		}else if(StringUtils.isEqual(requestTag, "kBindBankCardRequestTag")){
			showError(error);
		}
	}
}
