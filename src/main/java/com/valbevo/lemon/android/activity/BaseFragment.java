/*
 * Fragment counterpart of BaseActivity's background re-lock. It uses its own static isActive flag
 * but the same stored timestamp, so whichever of an activity or a fragment resumes first reads and
 * clears the time. Each resume also points GlobalUtils.activity at the host activity. showError
 * shows the same toasts but dismisses no dialog.
 */
package com.valbevo.lemon.android.activity;

import android.support.v4.app.Fragment;

import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;

public class BaseFragment extends Fragment {
	/**
	 * This flag is separate from BaseActivity's, so a fragment stop and an activity stop each mark
	 * themselves inactive.
	 */
	private static boolean isActive = true;

	@Override
	public void onStop() {
		super.onStop();
		if (BaseApplication.getInstance().getLockPatternUtils().savedPatternExists() && !GlobalUtils.isAppOnForeground()) {
			isActive = false;
			SharedPreferencesUtils.setCurrentTime(String
					.valueOf(System.currentTimeMillis() / 1000));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, unlike BaseActivity, which sets it only in onCreate.
		GlobalUtils.activity = getActivity();
		if (!isActive) {
			isActive = true;
			String oldStr = SharedPreferencesUtils.getCurrentTime();
			SharedPreferencesUtils.resetCurrentTime();
			if (!StringUtils.isEmptyString(oldStr)) {
				long currentTime = System.currentTimeMillis() / 1000;
				long old = Long.valueOf(oldStr);
				// ask for the gesture again after 300 seconds in the background
				if ((currentTime - old) >=300) {
					BaseApplication.getInstance().setLockScreen(true);
					IntentUtils.entryUnlockGesture(getActivity(), true);
				}
			}
		}
	}

	public void showError(String error) {
		if (!StringUtils.isEmptyString(error)) {
			CustormToast.showToast(error);

		} else {
			CustormToast.showToast("请求失败，请重试!");
		}
	}

	public void commonLoadData() {
		
	}
}
