package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.views.gesture.LockPatternView;

import java.util.List;

/**
 * Changes the gesture pattern: the present one is checked first, with the lock screen's rules
 * (only drawings of at least 4 cells count, the 5th counted failure goes to mobile login), then a
 * new one is recorded and saved as on the create screen.
 */
public class ModifyGesturePasswordActivity extends CreateGesturePasswordActivity {

	/**
	 * True once the present pattern has been drawn correctly.
	 */
	private boolean mChecked;

	private int mFailedPatternAttempts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.titleNameTvId)).setText(R.string.title_modify_gesture_pwd);
		mHeaderText.setText(R.string.lockpattern_need_to_unlock);
	}

	@Override
	protected void onPatternDrawn(List<LockPatternView.Cell> pattern) {
		if (mChecked) {
			super.onPatternDrawn(pattern);
		} else if (BaseApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
			mChecked = true;
			mLockPatternView.clearPattern();
			mHeaderText.setText(R.string.lockpattern_recording_intro_header);
		} else if (pattern.size() < 4) {
			showWrong("输入长度不够，请重试");
		} else {
			mFailedPatternAttempts++;
			int retry = 5 - mFailedPatternAttempts;
			if (retry > 0) {
				showWrong("密码错误，还可以再输入" + retry + "次");
			} else {
				// Logged out with the pattern cleared: RESULT_OK makes the account screen close too.
				GlobalUtils.goMobileLogin(this);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * No RESULT_OK here: the account screen stays open with the gesture switch still on.
	 */
	@Override
	protected void onPatternSaved() {
		finish();
	}
}
