/*
 * A CountDownTimer that turns a text view into a resend countdown. Each tick disables the view and
 * shows the whole seconds left. onFinish re-enables it with the resend label. An optional voice
 * button is greyed and made unclickable during the count and restored at the end. type 1 picks
 * white text, and any other value picks dark text.
 */
package com.valbevo.lemon.android.views.custorm;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;

public class ListenerBackendUtil extends CountDownTimer {
	private TextView codeTv;
	private Button voiceBtn;
	private int type;

	/**
	 * Without voiceBtn the field stays null and both view methods skip the voice button steps.
	 */
	public ListenerBackendUtil(long millisInFuture, long countDownInterval,
							   TextView mMessageCode, int type) {
		super(millisInFuture, countDownInterval);
		this.codeTv = mMessageCode;
		this.type = type;
	}

	public ListenerBackendUtil(long millisInFuture, long countDownInterval,
			TextView mMessageCode, int type, Button voiceBtn) {
		super(millisInFuture, countDownInterval);
		this.codeTv = mMessageCode;
		this.type = type;
		this.voiceBtn = voiceBtn;
	}

	@Override
	public void onFinish() {
		setFinishView();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		setTrickView(millisUntilFinished);
	}

	/**
	 * type 1 restores white text, otherwise blue; enabling the view lets it be tapped again to
	 * resend.
	 */
	public void setFinishView() {
		codeTv.setText("重发");
		codeTv.setTextColor(GlobalUtils
				.getColorById(type == 1 ? R.color.white : R.color.font_blue));
		codeTv.setEnabled(true);
		if (null != voiceBtn) {
			voiceBtn.setTextColor(GlobalUtils
					.getColorById(R.color.finance_yellow));
			voiceBtn.setClickable(true);
		}
	}

	/**
	 * Seconds are truncated by integer division, e.g. 4,999 ms left shows 4.
	 */
	public void setTrickView(long millisUntilFinished) {
		codeTv.setEnabled(false);
		codeTv.setText(GlobalUtils.registerSpannableString(
				"重发(",
				String.valueOf(millisUntilFinished / 1000),
				"秒)",
				type == 1 ? R.color.white : R.color.font_black,
				R.color.font_red,
				type != 1 ? R.color.font_black : R.color.white));
		if (null != voiceBtn) {
			voiceBtn.setTextColor(GlobalUtils
					.getColorById(R.color.font_light_gray));
			voiceBtn.setClickable(false);
		}
	}
}
