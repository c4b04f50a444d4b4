/*
 * Contact screen listing a hotline, a WeChat account and a Weibo account. Each entry reuses an
 * item layout with nameItemTvId and valueItemTvId, and the values come from the cached config's
 * customer-service record. Tapping the phone row asks for confirmation before
 * GlobalUtils.phoneDialog runs. Tapping either of the other rows copies its shown value.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.CustomerService;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.popup.AlertDialog;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener{
	private TextView phoneValueTv;
	private TextView publicValueTv;
	private TextView weiboValueTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_service_layout);
		
		initTitle();
		initView();
	}
	private void initTitle(){
		setTitle(R.string.title_custom_service);
	}
	private void initView(){
		View phoneView = findViewById(R.id.phoneICId);
		TextView phoneNameTv=(TextView)phoneView.findViewById(R.id.nameItemTvId);
		phoneNameTv.setText("客服热线");
		// Turns 10 dp into pixels, so a density of 2.0 gives 20 px between the icon and the label.
		phoneNameTv.setCompoundDrawablePadding((int)(GlobalUtils.getDensity(this)*10));
		phoneNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_phone, 0, 0, 0);
		phoneValueTv= (TextView)phoneView.findViewById(R.id.valueItemTvId);
		phoneValueTv.setTextColor(GlobalUtils.getColorById(R.color.finance_light_red));
		// Removes any drawables the shared item layout puts on the value view.
		phoneValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		phoneView.setOnClickListener(this);
		
		View publicView = findViewById(R.id.publicICId);
		TextView publicNameTv=(TextView)publicView.findViewById(R.id.nameItemTvId);
		publicNameTv.setText("微信公众账号");
		publicNameTv.setCompoundDrawablePadding((int)(GlobalUtils.getDensity(this)*10));
		publicNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_public, 0, 0, 0);
		publicValueTv= (TextView)publicView.findViewById(R.id.valueItemTvId);
		publicValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		publicView.setOnClickListener(this);
		
		View weiboView = findViewById(R.id.weiboICId);
		TextView weiboNameTv=(TextView)weiboView.findViewById(R.id.nameItemTvId);
		weiboNameTv.setText("官方微博");
		weiboNameTv.setCompoundDrawablePadding((int)(GlobalUtils.getDensity(this)*10));
		weiboNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_weibo, 0, 0, 0);
		weiboValueTv= (TextView)weiboView.findViewById(R.id.valueItemTvId);
		weiboValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		weiboView.setOnClickListener(this);
		
		ConfigInfo configInfo = MemoryCache.getInstance().getConfigInfo();
		// If the config or its customer-service record is missing, the value views keep the
		// layout's text, and later clicks use that text.
		if(configInfo!=null&&configInfo.getCustomer_sevice()!=null){
			CustomerService service = configInfo.getCustomer_sevice();
			phoneValueTv.setText(service.getHot_line());
			publicValueTv.setText(service.getWechat());
			weiboValueTv.setText(service.getMicroblog());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phoneICId:
			// The dialog message is the number itself, so the user can see what will be dialled.
			new AlertDialog(this).builder().setMsg(phoneValueTv.getText().toString()).setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reads the number when tapped, not when the dialog is built.
					GlobalUtils.phoneDialog(phoneValueTv.getText().toString(),CustomServiceActivity.this);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			break;
			
		case R.id.publicICId:
			// Copies the displayed text, so what gets copied is whatever the config supplied.
			GlobalUtils.copy(publicValueTv.getText().toString(), this);
			break;
		case R.id.weiboICId:
			GlobalUtils.copy(weiboValueTv.getText().toString(), this);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so analytics can time the page.
		MobclickAgent.onPageEnd("CustomServiceActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomServiceActivity");
		MobclickAgent.onResume(this);
	}
}
