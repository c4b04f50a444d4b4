/*
 * Shows a splash image, either a cached custom one or the bundled drawable, and starts the splash
 * animation. It also registers a JPush alias derived from the member id. After 1500 ms, a handler
 * message shows a four-page guide dialog on first launch or otherwise goes straight to the main
 * screen. Leaving the guide, by its last-page button or by cancelling, marks the first entry as
 * done and takes the same path to the main screen. That path also opens the gesture unlock screen
 * for registered users who have saved a pattern.
 */
package com.valbevo.lemon.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.GuideAdapter;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.Md5;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.debug.DebugLog;
import com.valbevo.lemon.android.views.HackyViewPager;
import com.valbevo.lemon.android.views.SplashAnimationView;
import com.valbevo.lemon.android.views.SplashBgImageView;
import com.valbevo.lemon.android.views.StartButtonAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SplashActivity extends BaseActivity implements TagAliasCallback {
	/**
	 * Assigned before the delayed message is posted, so goMainActivity always has it.
	 */
	private Context context;
	private SplashAnimationView splashAnimIvId;
	private ImageView splashIv;
	/**
	 * The only message this handler acts on; any other `what` value is ignored.
	 */
	private final int ACTION_NEW_ACTIVITY = 0;
	private Handler handler;
	/**
	 * Kept as a field so the page-change listener can pass scroll offsets to the guide background.
	 */
	private SplashBgImageView guideBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// The stored value is the start image's URL. The custom splash image is used only when the
		// URL is non-empty, the file is in the cache and the value is not "error"; otherwise the
		// bundled splash drawable is shown.
		String startImageUrl = SharedPreferencesUtils
				.getStringValueByKey(Const.displayKey);
		splashIv = (ImageView) findViewById(R.id.splashIvId);
		if (!StringUtils.isEmptyString(startImageUrl)
				&& GlobalUtils.getInCacheFile(startImageUrl) != null
				&& !"error".equals(startImageUrl)) {
			// BitmapFactory.decodeFile returns null if the cached file cannot be decoded; the view
			// then gets no bitmap and the bundled drawable is not set.
			Bitmap bitmap = BitmapFactory.decodeFile(GlobalUtils
					.getInCacheFile(startImageUrl).toString());
			splashIv.setImageBitmap(bitmap);
		} else {
			splashIv.setBackgroundResource(R.drawable.splash);
		}
		splashAnimIvId = (SplashAnimationView) findViewById(R.id.splashAnimIvId);
		splashAnimIvId.startAnimation();
		context = SplashActivity.this;
		initHandler();
		// The 1500 ms delay gives the splash animation time to play before the guide or main
		// screen appears.
		handler.sendEmptyMessageDelayed(ACTION_NEW_ACTIVITY, 1500);
		initJpush() ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("SplashActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A splash left before its 1500 ms opens nothing.
		handler.removeMessages(ACTION_NEW_ACTIVITY);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashActivity");
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@SuppressLint("HandlerLeak") 
	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
		// show the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_NEW_ACTIVITY:
					// isFristEntry decides between the guide and the main screen; the flag is
					// cleared only when the guide is left.
					if(SharedPreferencesUtils.isFristEntry()) {
						onCreateGuideDialog();
					}else {
						goMainActivity() ;
					}
					break;
				}
			}
		};
	}
	
	private void initJpush () {
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        // The alias is the MD5 of the member id's decimal string, so every install with the same
        // member id registers the same alias.
        JPushInterface.setAlias(getApplicationContext(), Md5.encode(String.valueOf(MemoryCache.getInstance().getCurrentMemeberId())), this) ;
	}

	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
		// Only logs the reply; nothing else depends on it.
		DebugLog.d("jpush", "response=%s Alias= %s tag= %s 注册成功 ", responseCode , alias , tags );
	}
	
	private void goMainActivity () {
		// The main screen starts first and the unlock screen is started after it, so the unlock
		// screen lies on top. finish then removes the splash from the back stack.
		IntentUtils.entryMainActivity(context);
		BaseApplication app = BaseApplication.getInstance();
		if (MemoryCache.getInstance().isRegisterUser() && app.getLockPatternUtils().savedPatternExists()) {
			IntentUtils.entryUnlockGesture(context, false);
		}
		finish();
	}
	
	private void onCreateGuideDialog() {
		final Dialog guideDialog = new Dialog(SplashActivity.this, R.style.dialog_fullscreen);
		guideDialog.setContentView(R.layout.main_guide);
		guideBg = (SplashBgImageView) guideDialog.findViewById(R.id.guideBg);
		HackyViewPager guidePage = (HackyViewPager) guideDialog
				.findViewById(R.id.guide);
		guideDialog.show();
		List<View> list = new ArrayList<View>();
		// Four pages are built, with page indexes 0 to 3.
		for (int i = 0; i < 4; i++) {
			View view = LayoutInflater.from(SplashActivity.this).inflate(
					R.layout.main_guide_adapter, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.guide_image);
			// Page i uses the drawable id guide_01 plus i, so the four guide images need
			// consecutive resource ids in that order.
			imageView.setImageResource(R.drawable.guide_01 + i);
			// Only the last page shows the animated start button.
			if (i == 3) {
				StartButtonAnimationView guideBtn = (StartButtonAnimationView) view
						.findViewById(R.id.guide_btn);
				guideBtn.setVisibility(View.VISIBLE);
				guideBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is saved before navigating, so the guide is not shown again
						// even if the main screen opens the app later.
						SharedPreferencesUtils.setFristEntry() ;
						goMainActivity() ;
						guideDialog.dismiss();
					}
				});
				guideBtn.startAnimation();
			}
			list.add(view);
		}
		guidePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Passes each scroll step to the background so it can move along with the pages.
				guideBg.setOnScrolled(position, positionOffset,
						positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		guidePage.setAdapter(new GuideAdapter(list));
		// Back or any other cancel takes the same path as the start button.
		guideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				SharedPreferencesUtils.setFristEntry() ;
				goMainActivity() ;
				guideDialog.dismiss();
			}
		});
	}
}
