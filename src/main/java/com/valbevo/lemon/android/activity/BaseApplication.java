/*
 * Application singleton: it sets up GlobalUtils, the toast helper and the image loader with
 * default settings, then publishes itself and creates the LockPatternUtils that BaseActivity and
 * BaseFragment query on stop. It also holds the lock-screen flag that those classes set after a
 * long time in the background.
 */
package com.valbevo.lemon.android.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.views.gesture.LockPatternUtils;

public class BaseApplication extends Application {
	
	private boolean isLockScreen;

	public boolean isLockScreen() {
		return isLockScreen;
	}

	public void setLockScreen(boolean isLockScreen) {
		this.isLockScreen = isLockScreen;
	}

	private static BaseApplication mInstance;

	public static BaseApplication getInstance() {
		// Returns null until onCreate has reached the assignment below.
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		GlobalUtils.init(this);
		CustormToast.init(this);

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Assigned after the helpers are set up, so anything they call during init cannot reach
		// getInstance yet.
		mInstance = this;
		mLockPatternUtils = new LockPatternUtils(this);
	}

	private LockPatternUtils mLockPatternUtils;

	public LockPatternUtils getLockPatternUtils() {

		return mLockPatternUtils;
	}
}
