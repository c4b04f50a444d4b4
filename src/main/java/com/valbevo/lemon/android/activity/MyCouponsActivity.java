/*
 * Shows the user's coupons in a pull-to-refresh list and, when opened in select mode, lets the
 * user pick one and returns it as the activity result. onCreate reads the mode and purchase
 * context from the intent, builds the views and asks CouponCtr for page 1 of current coupons.
 * Replies arrive asynchronously in onAPIDataSuccess and onAPIDataFailure, told apart by request
 * tag. One adapter holds both the current and history lists, and its show-history flag decides
 * which list the next scroll-to-end request pages. The empty view's button is the way into history
 * coupons.
 */
package com.valbevo.lemon.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.MyCouponsAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.mode.CouponList;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.service.CouponCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

/** 
 * @ClassName: MyCouponsActivity 
 * @Description: 我的优惠券
 */
public class MyCouponsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ActivityListener{
	private PullToRefreshListView pullRefreshListView;
	private View emptyView;
	private TextView listEmptyTextTv; //空列表提示文字
	private TextView historyTv;	//历史卡券
	private View loadingView;
	private MyCouponsAdapter myCouponsAdapter;
	private TextView cancelCoupon;
	private CouponCtr couponCtr;
	private CouponList couponList;
	private CouponList historyCouponList;
	private int action;
	private String buyMoney;
	private Product product;
	private Coupon slelctedCoupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch through a URI scheme is checked by IntentUtils.isNeedLogin first, and the
		// activity finishes before any layout is set when that returns true.
		String scheme = getIntent().getScheme();
		if(!StringUtils.isEmptyString(scheme)){
			if (IntentUtils.isNeedLogin(MyCouponsActivity.this)) {
				finish();
				return;
			}
		}
		setContentView(R.layout.my_coupons_main);
		
		// Without the extra the screen opens in read mode.
		action = getIntent().getIntExtra("MyCoupons", Const.MY_COUPONS_ACTION_READ);
		buyMoney = getIntent().getStringExtra("MyCouponsBuyMoney");
		// Select mode needs this extra to be non-null, because loadData and loadHistoryData read
		// its id.
		product = (Product) getIntent().getSerializableExtra("productDetial");
		slelctedCoupon = (Coupon) getIntent().getSerializableExtra("CouponDetail");
		couponList = (CouponList) getIntent().getSerializableExtra("CouponList");
		couponCtr = new CouponCtr(this);
		
		initTitle();
		initView();
		loadData(1);
	}
	
	private void initTitle(){
		findViewById(R.id.titleLeftTvId).setOnClickListener(this);
		TextView name = (TextView)findViewById(R.id.titleNameTvId);
		name.setText(R.string.myCoupons);
		cancelCoupon = (TextView)findViewById(R.id.titleRigthTvId);
		cancelCoupon.setText(R.string.cancelCoupon);
		cancelCoupon.setOnClickListener(this);
	}
	
	/**
	 * Select mode sends 1 with the product id and buyMoney, and read mode sends 0, 0 and null. The
	 * fourth argument is 0 here and 1 in loadHistoryData, the only difference between the two
	 * requests. Pages hold 20 items.
	 */
	private void loadData(int page){
		if(action == Const.MY_COUPONS_ACTION_SELECT){
			couponCtr.sendCouponList(1, product.getId(), buyMoney, 0, page, 20);
		}else{
			couponCtr.sendCouponList(0, 0, null, 0, page, 20);
		}
	}
	
	public void loadHistoryData(int page){
		if(action == Const.MY_COUPONS_ACTION_SELECT){
			couponCtr.sendCouponList(1, product.getId(), buyMoney, 1, page, 20);
		}else{
			couponCtr.sendCouponList(0, 0, null, 1, page, 20);
		}
	}
	
	private void initView() {
		pullRefreshListView = (PullToRefreshListView)findViewById(R.id.listLvId);
		// Only select mode reacts to item taps; in read mode the title's right button, which only
		// returns a selection, is hidden.
		if(action == Const.MY_COUPONS_ACTION_SELECT){
			pullRefreshListView.setOnItemClickListener(this);
		}else{
			cancelCoupon.setVisibility(View.GONE);
		}
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载第一页
				if(myCouponsAdapter != null){
					// Clearing the history flag first makes later scroll-to-end paging follow the
					// current list again.
					myCouponsAdapter.setShowHistory(false);
				}
				loadData(1);
			}
		});
		
		pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The next page comes from the counter of the list now shown, so with current page
				// 2 and more available this requests page 3.
				if (myCouponsAdapter != null && !myCouponsAdapter.getShowHistory() && couponCtr.isHasMore()) {
					loadData(couponCtr.getCurrentPage() + 1);
				}else if(myCouponsAdapter != null && myCouponsAdapter.getShowHistory() && couponCtr.isHistoryHasMore()){
					loadHistoryData(couponCtr.getCurrentHistoryPage()+1);
				}
			}
		});
		emptyView = findViewById(R.id.listEmptyLLId);
		listEmptyTextTv = (TextView) emptyView.findViewById(R.id.list_empty_text);
		listEmptyTextTv.setText(R.string.noCoupons);
		loadingView = findViewById(R.id.listLoadingLLId);
		((ImageView)emptyView.findViewById(R.id.list_empty_image)).setBackgroundResource(R.drawable.pic_youhui);
		historyTv = (TextView) emptyView.findViewById(R.id.list_empty_btn);
		historyTv.setText(R.string.historyCoupons);
		historyTv.setOnClickListener(this);
	}
	
	/**
	 * State 0 shows the loading view, 1 the empty view and 2 the list; exactly one of the three is
	 * visible afterwards, and other values change nothing.
	 */
	private void setViewState(int state) {
		switch (state) {
		case 0:
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
			break;
		case 1:
			loadingView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			break;
		case 2:
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void setXListViewState() {
		//如果还有下页数据则可以上拉加载
		pullRefreshListView.setMode(couponCtr.isHasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		pullRefreshListView.onRefreshComplete();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume.
		MobclickAgent.onPageEnd("MyCouponsActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCouponsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftTvId:
			finish();
			break;
		case R.id.list_empty_btn:
			loadHistoryData(1);
			break;
		case R.id.titleRigthTvId:
			// Index -1 marks no list row as selected before the result is returned.
			selectCoupon(-1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (action) {
		case Const.MY_COUPONS_ACTION_SELECT:{
			// List positions are one above adapter indices, so every lookup here subtracts 1.
			Coupon coupon = myCouponsAdapter.getItem(position - 1);
			// Checks run in order: minimum spend, already used, then availability, and the first
			// failure shows a toast and returns nothing. With a limit of "100" and buyMoney "50",
			// 100 > 50 stops the selection. The amount check is skipped when buyMoney is empty,
			// and both strings must otherwise parse as floats.
			if((!StringUtils.isEmptyString(buyMoney)) && Float.valueOf(coupon.getLimit_amount()) > Float.valueOf(buyMoney)){
				//满多少金额可以使用
				CustormToast.showToast("投资金额满"+myCouponsAdapter.getMinMoney(position - 1)+"元才可使用");
				break;
			}
			if(coupon.getIs_use() == 1){
				//已经使用
				CustormToast.showToast("该优惠券已使用");
				break;
			}
			if(coupon.getAvailable() != 1){
				//不可使用
				CustormToast.showToast("当前项目不可使用该优惠券");
				break;
			}
			selectCoupon(position - 1);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Returns the adapter's chosen coupon under the same "CouponDetail" key that onCreate reads,
	 * so the caller can pass it back in next time.
	 */
	private void selectCoupon(int position){
		myCouponsAdapter.setSelectIndex(position);
		Intent intent = new Intent();
		intent.putExtra("CouponDetail", myCouponsAdapter.getSelectCoupon());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if(StringUtils.isEqual(requestTag, "kCouponListRequestTag")){
			couponList = couponCtr.getCouponList();
			// An empty current list shows the empty view with its history button, leaving any
			// existing adapter untouched.
			if (couponList == null || couponList.getCouponList() == null || couponList.getCouponList().size() == 0) {
				historyTv.setVisibility(View.VISIBLE);
				setViewState(1);
			} else {
				// The adapter is built once, with both lists and the preselected coupon; later
				// pages only replace its current list.
				if(myCouponsAdapter == null){
					myCouponsAdapter = new MyCouponsAdapter(this, 
							couponList == null ? null :couponList.getCouponList(), 
							historyCouponList == null ? null :historyCouponList.getCouponList(),
							action, slelctedCoupon);
					pullRefreshListView.setAdapter(myCouponsAdapter);
				}else{
					myCouponsAdapter.setCouponList(couponList.getCouponList());
					myCouponsAdapter.notifyDataSetChanged();
				}
				setViewState(2);
			}
			setXListViewState();
		}else if(StringUtils.isEqual(requestTag, "kHistoryCouponListRequestTag")){
			historyCouponList = couponCtr.getHistoryCouponList();
			// Only when there are no current rows and no history does the empty view switch to the
			// no-history text and hide its button.
			if ((myCouponsAdapter == null || myCouponsAdapter.getCount() == 0) && isHistoryCouponEmpty()) {
				historyTv.setVisibility(View.GONE);
				listEmptyTextTv.setText(R.string.noHistoryCoupons);
				setViewState(1);
			} else {
				// Reaching this else with empty history means the first test failed on its left
				// side, so the adapter exists and has rows here.
				if(!isHistoryCouponEmpty()){
					historyTv.setVisibility(View.VISIBLE);
					if(myCouponsAdapter == null){
						myCouponsAdapter = new MyCouponsAdapter(this, 
								couponList == null ? null :couponList.getCouponList(), 
								historyCouponList == null ? null :historyCouponList.getCouponList(),
								action, slelctedCoupon);
						myCouponsAdapter.setShowHistory(true);
						pullRefreshListView.setAdapter(myCouponsAdapter);
					}else{
						myCouponsAdapter.setCouponsHistory(historyCouponList.getCouponList());
						myCouponsAdapter.setShowHistory(true);
						myCouponsAdapter.notifyDataSetChanged();
					}
					setViewState(2);
				}else{
					myCouponsAdapter.setShowHistory(true);
					myCouponsAdapter.notifyDataSetChanged();
				}
			}
			setXListViewState();
		}
	}
	
	/**
	 * Null, a null inner list and size 0 all count as empty.
	 */
	private boolean isHistoryCouponEmpty(){
		return historyCouponList == null || historyCouponList.getCouponList() == null || historyCouponList.getCouponList().size() == 0;
	}
	
	@Override
	public void onAPIDataFailure(ApiResponse result, String showMessage, String requestTag) {
		if(StringUtils.isEqual(requestTag, "kCouponListRequestTag")){
			if (!StringUtils.isEmptyString(showMessage)) {
				CustormToast.showToast(showMessage);
			} else {
				CustormToast.showToast("请求异常，请重试!");
			}
		}
		// Any failure ends the refresh and, while no list has been shown, switches to the empty
		// view, but a toast is shown only for the current-list request.
		if (myCouponsAdapter == null) {
			setViewState(1);
		}
		setXListViewState();
	}
}
