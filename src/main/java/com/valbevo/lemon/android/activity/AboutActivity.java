/*
 * Shows the about screen with the company name, the app version and two tappable rows, and routes
 * their taps to customer service, an about-us web page or back.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		View back = this.findViewById(R.id.backIvId);
		back.setOnClickListener(this);
		TextView mTitleNameTextView = (TextView)findViewById(R.id.titleNameTvId);	
		mTitleNameTextView.setText(R.string.about);
	}
	
	private void initView(){
		TextView companyNameTv = (TextView)findViewById(R.id.usernameIdTvId);
		TextView versionTv = (TextView) findViewById(R.id.mobileTvId);
		companyNameTv.setText(R.string.com_name);
		// The version name gets a "v" prefix, so a version name of 1.2.0 is shown as v1.2.0.
		versionTv.setText("v" + GlobalUtils.getVersionName());
		TextView customServiceTv = (TextView) findViewById(R.id.customServiceICId);
		customServiceTv.setText(R.string.me_custom_service);
		customServiceTv.setOnClickListener(this);
		View aboutView = findViewById(R.id.aboutICId);
		((TextView) aboutView.findViewById(R.id.nameItemTvId)).setText(R.string.me_about_us);
		TextView pageValueText = (TextView) aboutView.findViewById(R.id.valueItemTvId);
		// The value text is emptied and greyed so the about row shows only its label.
		pageValueText.setText("");
		pageValueText.setTextColor(GlobalUtils.getColorById(R.color.font_light_gray));
		aboutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRlId:
			// Opens the user info page only when isNeedLogin returns false.
			if(!IntentUtils.isNeedLogin(this)){
				IntentUtils.entryUserInfo(this);
			}
			break;
		case R.id.customServiceICId:
			IntentUtils.entryCustomService(this);
			break;
		case R.id.aboutICId:
			// The page URL comes from the config info held in MemoryCache, so that config must
			// already be loaded when this row is tapped.
			IntentUtils.entryWebView(this, "关于橙果金融", MemoryCache.getInstance().getConfigInfo().getSummary_lemon_url());
			break;
		case R.id.backIvId:
			finish();
			break;
		default:
			break;
		}
	}
	
}
