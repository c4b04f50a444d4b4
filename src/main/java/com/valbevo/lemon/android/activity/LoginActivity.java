/*
 * Lets a user whose mobile number arrives in the "mobile" intent extra log in by entering a
 * password. A text watcher on the password field enables the login button, and a checkbox toggles
 * masking. A tap on the button validates the password, then MemberCtr sends the request and the
 * progress dialog appears. Results come back through the ActivityListener callbacks for
 * "kLoginRequestTag": success stores the number, broadcasts the login action, returns RESULT_OK
 * and closes; failure shows a message and dismisses the dialog.
 */
package com.valbevo.lemon.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class LoginActivity extends BaseActivity implements ActivityListener, View.OnClickListener{

	private MemberCtr memberCtr;
	
	private ClearEditText passwordEt;

	private CheckBox showPwdCb;
	
	private Button loginBtn;
	
	/**
	 * Number shown in the greeting, sent with the password and passed to the password-retrieval
	 * screen; it is null when the extra is absent.
	 */
	private String mobileStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		MobclickAgent.onEvent(this, "ENTRY_LOGIN");
		mobileStr = getIntent().getStringExtra("mobile");
		initTitle();
		memberCtr = new MemberCtr(this);
	}

	/**
	 * 
	 * description标题bar事件处理
	 */
	private void initTitle() {
		((TextView)findViewById(R.id.titleNameTvId)).setOnClickListener(this);
	}
	
	/**
	 * 
	 * description初始页面事件处理
	 */
	private void initView(){
		((TextView)findViewById(R.id.mobileTvId)).setText(GlobalUtils.registerSpannableString("Hi,",mobileStr,",欢迎回来！",R.color.white,R.color.finance_yellow,R.color.white));
		// initView runs from onResume, so on every resume the views are looked up again, the
		// listeners are attached again and the button goes back to the disabled look.
		passwordEt = (ClearEditText) findViewById(R.id.pwdEtId);
		passwordEt.setClearBtn(findViewById(R.id.pwdCloseIvId));
		passwordEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// StringUtils.checkInputStr decides after every edit whether the button is
				// enabled; a null Editable leaves it disabled.
				if(s != null && StringUtils.checkInputStr(s.toString())) {
					setButtonView(true);
				} else {
					setButtonView(false);
				}
			}
		});
		
		showPwdCb = (CheckBox) findViewById(R.id.showPwdCbId);
		showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					// Checked shows the password as plain text; unchecked masks it again.
					passwordEt.setTransformationMethod (HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEt.setTransformationMethod (PasswordTransformationMethod.getInstance());
				}
				passwordEt.postInvalidate();   
				// Puts the cursor at the end of the text after the switch, so further typing
				// continues at the end.
				CharSequence charSequence = passwordEt.getText();    
				if (charSequence instanceof Spannable) {   
					Spannable spanText = (Spannable) charSequence;    
					Selection.setSelection(spanText, charSequence.length());   
				}
			}
		});
		loginBtn = (Button) findViewById(R.id.loginBtnId);
		loginBtn.setOnClickListener(this);
		setButtonView(false);
		findViewById(R.id.forgotPwdTvId).setOnClickListener(this);
	}
	
	public void setButtonView(boolean enabled) {
		// Clickable follows the enabled flag, so the gray, white-text state also ignores taps.
		loginBtn.setBackgroundResource(enabled ? R.drawable.finance_yellow : R.drawable.button_gray);
		loginBtn.setTextColor(enabled ? GlobalUtils.getColorById(R.color.font_black) : GlobalUtils.getColorById(R.color.white));
		loginBtn.setClickable(enabled);
	}
	
	/**
	 * 
	 * description登录参数校验
	 */
	private void checkParams() {
		String passwordStr = passwordEt.getText().toString();
		// Empty or short passwords are rejected before any request: "12345" has 5 characters and
		// only shows the prompt, while "123456" passes and is sent.
		if(StringUtils.isEmptyString(passwordStr) || passwordStr.length() < 6){
			CustormToast.showWhiteToast(R.string.prompt_password_not_standard);
			return;
		}
		memberCtr.sendLoginRequest(mobileStr, passwordStr);
		// The dialog is dismissed in both login callbacks.
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleNameTvId:
			finish();
			break;
		case R.id.loginBtnId:
			checkParams();
			break;
		case R.id.forgotPwdTvId:
			IntentUtils.entryRetrieve(this,mobileStr);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes with RESULT_OK for request code 10 or 130 whatever the result, or for any
		// request that returns RESULT_OK; for example, request code 10 with RESULT_CANCELED still
		// closes this screen.
		if(requestCode == 10 || requestCode == 130 || resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
		initView();
	}
	
	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Only the login tag is handled; any other tag is ignored, and the dialog stays as it is.
		if(StringUtils.isEqual(requestTag, "kLoginRequestTag")) {
			if(!StringUtils.isEmptyString(mobileStr)) {
				SharedPreferencesUtils.setLoginMobileString(mobileStr);
			}
			CustormToast.showWhiteToast("登录成功");
			MobclickAgent.onEvent(this, "LOGIN_SUCCESS");
			// Broadcasts Const.INTENT_ACTION_LOGIN before this screen closes.
			sendBroadcast(new Intent(Const.INTENT_ACTION_LOGIN));
			dialog.dismiss();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if(StringUtils.isEqual(requestTag, "kLoginRequestTag")) {
			// Shows the server-supplied error when it is non-empty and a fixed failure message
			// otherwise; the screen stays open for another attempt.
			if(!StringUtils.isEmptyString(error)) {
				CustormToast.showWhiteToast(error);
			} else {
				CustormToast.showWhiteToast("登录失败，请重试!");
			}
			dialog.dismiss();
		}
	}

	
}
