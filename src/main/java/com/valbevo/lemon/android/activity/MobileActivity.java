/*
 * Collects a phone number for sign-in, checks it through MemberCtr, and opens the login screen
 * (request 40) for existing members or the registration screen (request 10) otherwise. When either
 * screen returns RESULT_OK, this activity passes RESULT_OK to its own caller and finishes. A
 * loading dialog covers the check and is dismissed in both API callbacks.
 */
package com.valbevo.lemon.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.custorm.EditSearchTextWatcher;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 个人登陆(输入手机号码页面)
 */
public class MobileActivity extends BaseActivity implements ActivityListener,
		View.OnClickListener {

	private EditText mobileEt;

	private ImageView closeIv;

	/**
	 * Number last submitted, kept so the success callback can forward it to the login or
	 * registration screen.
	 */
	private String mobile;
	
	private MemberCtr memberCtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_layout);
		MobclickAgent.onEvent(this, "INPUT_MOBILE");
		initTitle();
		initView();
		memberCtr = new MemberCtr(this);
	}
	
	private void initTitle() {
		// Tapping the title text closes the screen.
		findViewById(R.id.titleNameTvId).setOnClickListener(this);
	}

	private void initView() {
		mobileEt = (EditText) findViewById(R.id.mobileEtId);
		Button nextBtn = (Button) findViewById(R.id.nextBtnId);
		nextBtn.setOnClickListener(this);
		closeIv = (ImageView) findViewById(R.id.closeIvId);
		closeIv.setOnClickListener(this);
		// The watcher gets the clear icon, the next button and the length 11, the same length
		// checkRegister requires.
		mobileEt.addTextChangedListener(new EditSearchTextWatcher(closeIv, nextBtn,
				11));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeIvId:
			// Clearing empties the field and hides the clear icon itself.
			if (mobileEt != null) {
				mobileEt.setText("");
				closeIv.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.titleNameTvId:
			finish();
			break;
		case R.id.nextBtnId:
			checkRegister();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 10: 注册, 40: 登陆
			if (requestCode == 10 ||
					requestCode == 40) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MobileActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MobileActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	private void checkRegister() {
		mobile = mobileEt.getText().toString();
		// Only emptiness and length are checked: "1380013800" has 10 characters and is rejected,
		// while any 11 characters pass.
		if (StringUtils.isEmptyString(mobile) || mobile.length() != 11) {
			CustormToast.showWhiteToast(R.string.prompt_mobile_not_standard);
			return;
		}
		
		memberCtr.sendCheckMobileRequest(mobile);
		dialog.show();
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag, "kCheckBankCardRequestTag")) {
			Member member = memberCtr.getMember();
			// An is_exist of 1 means the number is already registered and goes to login; any other
			// value goes to registration.
			if (member.getIs_exist() == 1) {
				IntentUtils.entryLoginMobile(this, 40, mobile);
			} else {
				IntentUtils.entryRegisterMobile(this, 10, mobile);
			}
		}
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if (StringUtils.isEqual(requestTag, "kCheckBankCardRequestTag")) {
			if (!StringUtils.isEmptyString(error)) {
				CustormToast.showWhiteToast(error);
			} else {
				// Falls back to a generic retry message when the server gave no error text.
				CustormToast.showWhiteToast("请求异常，请重试!");
			}
		}
		dialog.dismiss();
	}

}
