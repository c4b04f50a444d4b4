package com.valbevo.lemon.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.ConfigInfoCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.RedPointImageView;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * Main screen under every other one: a bar of four tabs (0 home, 1 products, 2 million financial,
 * 3 mine) over the fragment of the selected tab. GlobalUtils.refreshTab switches the tab by
 * broadcast. At start it fetches the app config and starts locating.
 */
public class MainBrowserActivity extends BaseFragmentActivity implements View.OnClickListener, ActivityListener {

	private static final int[] TAB_IDS = { R.id.tabHome, R.id.tabfastFound, R.id.tabBrokerage, R.id.tabMe };
	private static final Class<?>[] TAB_FRAGMENTS = { HomeFragmentActivity.HomeFragment.class,
			ProductsFragmentActivity.ProductFragment.class,
			MillionFinancialActivity.MillionFinancialFragment.class, MineFragmentActivity.MineFragment.class };

	private RedPointImageView tabMeRedPoint;
	private ConfigInfoCtr configInfoCtr;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Const.ACTION_REFESH_TAB.equals(intent.getAction())) {
				setCurrentTab(intent.getIntExtra("tabId", Const.MAIN_TAB_INDEX_HAIR_STYLE));
				return;
			}
			// Login or logout: the config is asked for again, as it is sent with the customer id.
			// New coupons belong to the member who left.
			if (Const.INTENT_ACTION_LOGOUT.equals(intent.getAction())) {
				hideRedPoint();
			}
			configInfoCtr.sendGetConfigInfoRequest();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GlobalUtils.goHome and the deep links finish every registered activity and then switch
		// this one's tab, so it must not stay registered.
		MemoryCache.getInstance().removeActivity(this);
		setContentView(R.layout.finance_main_tabhost);
		// Found before any tab is shown: MineFragment calls showRedPoint/hideRedPoint as it builds.
		tabMeRedPoint = (RedPointImageView) findViewById(R.id.tabMeRedPoint);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		setCurrentTab(getIntent().getIntExtra(Const.INTENT_TAG_MAIN_BROWSER_TAB, Const.MAIN_TAB_INDEX_HAIR_STYLE));

		IntentFilter filter = new IntentFilter(Const.ACTION_REFESH_TAB);
		filter.addAction(Const.INTENT_ACTION_LOGIN);
		filter.addAction(Const.INTENT_ACTION_LOGOUT);
		// The broadcasts come from this app only; Android 14 wants that said when registering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		configInfoCtr = new ConfigInfoCtr(this);
		configInfoCtr.sendGetConfigInfoRequest();
		GlobalUtils.startLocating();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Shows the tab at index (0..3; others are ignored). The other tabs' fragments are detached
	 * and this one's is attached, or added on first use, so a tab builds its view and resumes
	 * each time it is shown.
	 */
	private void setCurrentTab(int index) {
		if (index < 0 || index >= TAB_IDS.length) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
			if (i != index) {
				if (fragment != null) {
					transaction.detach(fragment);
				}
			} else if (fragment == null) {
				transaction.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), "tab" + i);
			} else {
				transaction.attach(fragment);
			}
			((TextView) findViewById(TAB_IDS[i])).setTextColor(GlobalUtils.getColorById(i == index ? R.color.finance_yellow : R.color.font_dark_gray));
		}
		// The broadcast may arrive while this screen is stopped under another one.
		transaction.commitAllowingStateLoss();
	}

	public void showRedPoint() {
		tabMeRedPoint.showRedPoint();
	}

	public void hideRedPoint() {
		tabMeRedPoint.hideRedPoint();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				setCurrentTab(i);
			}
		}
	}

	/**
	 * ConfigInfoCtr has already cached the config (memory and prefs); the screens that need it
	 * read it from MemoryCache. The start image is loaded into the disc cache, and the splash is
	 * told under Const.displayKey: its URL once cached, "error" when loading fails.
	 */
	@Override
	public void onAPIDataSuccess(String requestTag) {
		String startImage = configInfoCtr.getConfigInfo().getApp_start_image();
		if (StringUtils.isEmptyString(startImage)) {
			return;
		}
		ImageLoader.getInstance().loadImage(startImage, GlobalUtils.getDisplayImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				SharedPreferencesUtils.setStringValueForKey(Const.displayKey, imageUri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				SharedPreferencesUtils.setStringValueForKey(Const.displayKey, "error");
			}
		});
	}

	/**
	 * Nothing is shown: the config last saved in prefs stays in use, and the next start, login or
	 * logout asks again.
	 */
	@Override
	public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
	}
}
