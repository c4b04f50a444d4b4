/*
 * Base for every screen here. onCreate builds the shared loading dialog, points
 * GlobalUtils.activity at the new activity and registers it with MemoryCache, and onDestroy
 * unregisters it. The title setters also wire the back arrow to finish(). It also handles
 * re-locking: when a gesture pattern is saved and the app leaves the foreground, onStop stores the
 * time in seconds and clears the shared isActive flag. The next onResume of any subclass reads and
 * clears that time, and after 300 seconds or more it sets the lock flag and opens the
 * unlock-gesture screen.
 */
package com.valbevo.lemon.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.dialog.LoadingDialog;

public class BaseActivity extends FragmentActivity {
	/**
	 * The flag is static, so every BaseActivity instance shares one flag and only the first resume
	 * after going to the background checks the time.
	 */
	private static boolean isActive = true;
	/**
	 * Public so that subclasses can show and dismiss it around requests.
	 */
	public Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
		// Set only on create, so returning to an older activity leaves it pointing at the newest
		// one.
		GlobalUtils.activity = BaseActivity.this;
		MemoryCache.getInstance().addActivity(this);
	}

	@Override
	public void setTitle(int titleResId) {
		// The layout must contain backIvId and titleNameTvId, or findViewById returns null here.
		findViewById(R.id.backIvId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleName = (TextView) findViewById(R.id.titleNameTvId);
		titleName.setText(titleResId);
	}

	public void setTitleName(String titleName) {
		findViewById(R.id.backIvId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleNameTv = (TextView) findViewById(R.id.titleNameTvId);
		titleNameTv.setText(titleName);
	}

	public void initDialog() {
		dialog = LoadingDialog.createLoadingDialog(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (BaseApplication.getInstance().getLockPatternUtils().savedPatternExists() && !GlobalUtils.isAppOnForeground()) {
			isActive = false;
			SharedPreferencesUtils.setCurrentTime(String
					.valueOf(System.currentTimeMillis() / 1000));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryCache.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isActive) {
			isActive = true;
			String oldStr = SharedPreferencesUtils.getCurrentTime();
			// Clearing the time before the comparison means one background period is judged only
			// once.
			SharedPreferencesUtils.resetCurrentTime();
			if (!StringUtils.isEmptyString(oldStr)) {
				long currentTime = System.currentTimeMillis() / 1000;
				long old = Long.valueOf(oldStr);
				// ask for the gesture again after 300 seconds in the background
				if ((currentTime - old) >= 300) {
					BaseApplication.getInstance().setLockScreen(true);
					IntentUtils.entryUnlockGesture(this, true);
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
		// Dismisses even if the dialog was never shown.
		dialog.dismiss();
	}

}
