/*
 * Second step of the phone change: collects the new number and SMS code and hands both to the host
 * ModifyPhoneActivity, which sends the requests. Requesting a code sets isSent, which blocks
 * repeat taps. When the host reports the code was sent, codeHaveSent restarts a 60-second Handler
 * countdown on the button, and isSent is cleared when the countdown ends.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.ClearEditText;

public class ModifyPhoneFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ClearEditText phoneNumEt, phoneCodeEt;
	private TextView getPhoneCode;
	private String phoneNumStr, phoneCodeStr;

	/**
	 * True from the moment a code is requested until the countdown ends; while it is set, taps on
	 * the code button are ignored.
	 */
	private boolean isSent = false;

	private Handler handler;
	/**
	 * Seconds left on the resend countdown; codeHaveSent resets it to 60.
	 */
	private int time = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.modify_phome_fragment, container, false);
		initHandler();
		initView();
		return view;
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message shows the current count, decrements it and posts the next message
				// one second later. Starting from 60, the button shows 60 down to 1, and the
				// following message restores the label and clears isSent.
				if (time > 0) {
					getPhoneCode.setText("重发(" + time + ")");
					time--;
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					getPhoneCode.setText("获取验证码");
					isSent = false;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("ModifyPhoneFragment");  //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("ModifyPhoneFragment");  //统计页面
	}

	private void initView() {
		getPhoneCode = (TextView) view.findViewById(R.id.getPhoneCode);
		getPhoneCode.setOnClickListener(this);
		// The root and row listeners catch taps outside the inputs; onClick ignores their ids.
		view.setOnClickListener(this);
		view.findViewById(R.id.modifyPhoneOK).setOnClickListener(this);

		// 新手机号
		View tempView = view.findViewById(R.id.newPhoneRoot);
		tempView.setOnClickListener(this);
		((TextView) tempView.findViewById(R.id.titleTvId)).setText("新手机号：");
		phoneNumEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
		phoneNumEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
		phoneNumEt.setHint(R.string.input_newPhone);
		phoneNumEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));
		phoneNumEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The numeric input type plus a length filter limit the entry to at most 11 digits.
		int maxLength = 11;
		InputFilter[] phoneNumFilters = {new InputFilter.LengthFilter(maxLength)};
		phoneNumEt.setFilters(phoneNumFilters);

		// 验证码
		phoneCodeEt = (ClearEditText) view.findViewById(R.id.nameEtId);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.getPhoneCode:
				if (!isSent) {
					checkAndRequestCode();
				}
				break;
			case R.id.modifyPhoneOK:
				checkPhoneInfo();
				break;
			default:
				break;
		}
	}

	public void codeHaveSent(boolean isSent) {
		// Resetting time before posting the first message makes every new send restart a full
		// countdown.
		time = 60;
		this.isSent = isSent;
		handler.sendEmptyMessage(0);
	}

	private void checkAndRequestCode() {
		phoneNumStr = phoneNumEt.getText().toString();
		if (StringUtils.isPatternMobile(phoneNumStr)) {
			// isSent is set before the request so a second tap cannot send again while waiting.
			// The cast assumes the host is ModifyPhoneActivity.
			isSent = true;
			((ModifyPhoneActivity) getActivity()).requestCode(phoneNumStr);
		} else {
			CustormToast.showToast(R.string.prompt_mobile_not_standard);
		}
	}

	private void checkPhoneInfo() {
		phoneNumStr = phoneNumEt.getText().toString();
		phoneCodeStr = phoneCodeEt.getText().toString();
		// Checks stop at the first failure, in this order: empty number, a number that fails
		// isPatternMobile, empty code.
		if (StringUtils.isEmptyString(phoneNumStr)) {
			CustormToast.showToast(R.string.input_mobile);
		} else if (!StringUtils.isPatternMobile(phoneNumStr)) {
			CustormToast.showToast(R.string.prompt_mobile_not_standard);
		} else if (StringUtils.isEmptyString(phoneCodeStr)) {
			CustormToast.showToast(R.string.prompt_code_not_standard);
		} else
			modifyNewPhone();
	}

	/**
	 * 调用Activity的方法提交信息
	 */
	private void modifyNewPhone() {
		// The instanceof check makes this a no-op when getActivity() is null or the host is
		// another activity.
		if(getActivity() instanceof ModifyPhoneActivity)
			((ModifyPhoneActivity)getActivity()).modifyPhone(phoneNumStr, phoneCodeStr);
	}

	@Override
	public void onDestroy() {
		// Removing pending ticks keeps the countdown from touching the button after the fragment
		// is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
