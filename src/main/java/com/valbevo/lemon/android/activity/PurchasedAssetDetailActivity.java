/*
 * Shows the detail of one purchased asset. The Asset passed in the intent supplies the title and
 * the order id. AssetsCtr fetches the detail by that id and reports back through onAPIDataSuccess
 * or onAPIDataFailure. The first returned item becomes the headline amount, and the remaining
 * items fill the list. The right title button opens the related product's detail screen once the
 * detail has loaded.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.ItemDescAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Asset;
import com.valbevo.lemon.android.mode.Item;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.mode.PurchasedAssetDetail;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.List;

/**
 * 	我的资产  -  产品详情
 */
public class PurchasedAssetDetailActivity extends BaseFragmentActivity implements View.OnClickListener ,ActivityListener {

	private Asset asset;
	private TextView tvMoneyRed,tmrTopTv;
	private ListView padLv;
	private AssetsCtr assetsCtr;
	private  PurchasedAssetDetail purchasedAssetDetail;
	/**
	 * Set to true the first time the window gains focus, and never reset.
	 */
	private boolean hasFocus = false;//视图焦点
	/**
	 * Set to true once the detail rows have been bound to the list.
	 */
	private boolean dataLoadDone = false;//界面数据加载完毕
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchased_asset_detail_main);
		
		assetsCtr = new AssetsCtr(this);
		// The asset must be passed under this key; initTitle and loadData use it without a null
		// check.
		asset = (Asset) getIntent().getSerializableExtra("PurchasedAssetDetail");
		initTitle();
		initView();
		loadData(asset.getOrderId());
	}

	/**
	 * 加载数据
	 */
	private void loadData(String orderId) {
		assetsCtr.sendPostPurchasedAssetDetail(orderId);
	}

	private void initTitle() {
		findViewById(R.id.titleLeftTvId).setOnClickListener(this);
		TextView detailTv =(TextView) findViewById(R.id.titleRigthTvId);
		detailTv.setOnClickListener(this);
		detailTv.setText(R.string.details);
		TextView titleNameTv=(TextView) findViewById(R.id.titleNameTvId);
		titleNameTv.setText(asset.getName());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleLeftTvId:
			onBackPressed();
			break;
		case R.id.titleRigthTvId:
			// Before the first successful response there is no product to open, so the tap is
			// ignored.
			if (purchasedAssetDetail == null) {
				break;
			}
			// Only the name and id are filled in; ProductDetailActivity fetches the rest by id
			// when it resumes.
			Product product = new Product();
			product.setName(purchasedAssetDetail.getProduct_name());
			product.setId(purchasedAssetDetail.getProduct_id());
			IntentUtils.entryProductDetail(PurchasedAssetDetailActivity.this, product);
			break;
		default:
			break;
		}		
	}
	
	private void initView(){
		tvMoneyRed = (TextView) findViewById(R.id.tvMoneyRed);
		tmrTopTv = (TextView) findViewById(R.id.tmrTopTv);
		tmrTopTv.setVisibility(View.VISIBLE);
		padLv = (ListView) findViewById(R.id.padLv);
	}
	
	@Override
	public void onAPIDataSuccess(String requestTag) {
		if(StringUtils.isEqual(requestTag, "kPurchasedAssetDetailRequestTag")){
			purchasedAssetDetail = assetsCtr.getPurchasedAssetDetail();
			
			// Expects at least one item. Example: with four items, the first item's value goes to
			// tvMoneyRed and the other three fill padLv. The removal is made on the list returned
			// by getList.
			List<Item> items = purchasedAssetDetail.getList();
			tvMoneyRed.setText(items.get(0).getValue());
			items.remove(0);
			padLv.setAdapter(new ItemDescAdapter(this, items, 1));
			GlobalUtils.setListViewHeightBasedOnChildren(padLv, 0);
			dataLoadDone = true;
		}
		
	}
	
	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if(StringUtils.isEqual(requestTag, "kPurchasedAssetDetailRequestTag")){
			// The server's message is preferred; an empty one falls back to a generic retry toast.
			if(!StringUtils.isEmptyString(error)){
				CustormToast.showToast(error);
			}else{
				CustormToast.showToast("请求异常，请重试!");
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PurchasedAssetDetailActivity");	
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PurchasedAssetDetailActivity");	
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Only gaining focus is recorded; losing focus leaves the field true.
			this.hasFocus = true;
		}
	}
}
