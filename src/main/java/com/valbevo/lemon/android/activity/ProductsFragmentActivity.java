/*
 * Hosts the product list. The activity only checks its intent for a URI scheme: when there is one,
 * it calls MemoryCache.exitActivity and GlobalUtils.refreshTab(1), then finishes. ProductFragment
 * inflates a pull-to-refresh list and asks ProductCtr for page 1. On each response it hands the
 * controller's product list to the adapter and switches between the loading, empty/error and list
 * views. Pulling down reloads page 1; reaching the last row requests the next page while the
 * controller reports more. Tapping a row opens the product detail screen.
 */
package com.valbevo.lemon.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.ProductsAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class ProductsFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		String scheme = getIntent().getScheme();
		// Any non-empty scheme ends this activity at once; no layout is set on that path.
		if (!StringUtils.isEmptyString(scheme)) {
			MemoryCache.getInstance().exitActivity();
			GlobalUtils.refreshTab(1);
			finish();
		}
	}

	public static class ProductFragment extends BaseFragment implements
			ActivityListener, AdapterView.OnItemClickListener, View.OnClickListener{
		private Context context;
		private View view;
		private PullToRefreshListView pullRefreshListView;
		private View emptyView, loadingView;
		private TextView refreshTv;
		private TextView listEmptyTextTv;
		private ProductCtr productCtr;
		private ProductsAdapter productsAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			context = getActivity();
			view = LayoutInflater.from(context).inflate(
					R.layout.list_no_divider_with_title_layout, container, false);
			initTitle();
			initView();
			// Created after initView. That works because setViewState(0) does not read productCtr,
			// but case 1 does, so productCtr must exist before any failure callback.
			productCtr = new ProductCtr(this);
			commonLoadData(1);
			return view;
		}

		private void initTitle() {
			view.findViewById(R.id.titleLeftTvId).setVisibility(View.GONE);
			view.findViewById(R.id.titleRigthTvId).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.titleNameTvId))
					.setText(R.string.title_product);
		}

		private void initView() {
			pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listLvId);
			pullRefreshListView.setOnItemClickListener(this);

			pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					commonLoadData(1);
				}
			});
			
			// Example: if getCurrentPage returns 2 and isHasMore is true, page 3 is requested.
			// With no more pages, the event is ignored.
			pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					if (productCtr.isHasMore()) {
						commonLoadData(productCtr.getCurrentPage()  + 1);
					}
				}
			});
			
			emptyView = view.findViewById(R.id.listEmptyLLId);
			listEmptyTextTv = (TextView) emptyView.findViewById(R.id.list_empty_text);
			// Default empty-state message; setViewState(1) replaces it with the network message
			// when offline.
			listEmptyTextTv.setText("您还有没预约产品，赶紧去挑选吧");
			refreshTv = (TextView) emptyView.findViewById(R.id.list_empty_btn);
			refreshTv.setOnClickListener(this);
			loadingView = view.findViewById(R.id.listLoadingLLId);
			
			// Starts with a null list; onAPIDataSuccess sets the controller's list after each
			// response.
			productsAdapter = new ProductsAdapter(context, null);
			pullRefreshListView.setAdapter(productsAdapter);
			
			setViewState(0);
		}

		/**
		 * 公共的加载数据的方法
		 * 
		 * @param page
		 */
		public void commonLoadData(int page) {
			// Only sends the request; the outcome returns through onAPIDataSuccess or
			// onAPIDataFailure with the tag "kProductRequestTag".
			productCtr.sendGetProductRequest(page);
		}

		@Override
		public void onAPIDataSuccess(String requestTag) {
			if(StringUtils.isEqual(requestTag, "kProductRequestTag")){
				// The adapter receives whatever list productCtr holds after the response, for page
				// 1 and later pages alike.
				productsAdapter.setList(productCtr.getProducts());
				productsAdapter.notifyDataSetChanged();
				// BOTH allows pulling up for more while pages remain; PULL_FROM_START keeps only
				// pull-down refresh. setXListViewState repeats this and ends the refresh.
				pullRefreshListView.setMode(productCtr.isHasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				setViewState(2);
				setXListViewState();
			}
		}
		

		@Override
		public void onAPIDataFailure(ApiResponse result, String error,
				String requestTag) {
			if(StringUtils.isEqual(requestTag, "kProductRequestTag")){
				setViewState(1);
				setXListViewState();
			}
			// The error is shown for any tag, not just the product request.
			showError(error);
		}
		
		private void setXListViewState(){
			pullRefreshListView.setMode(productCtr.isHasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			pullRefreshListView.onRefreshComplete();
		}
		

		/**
		 * 0: 加载中, 1: 出错, 2: 显示数据
		 */
		private void setViewState(int state) {
			switch (state) {
			case 0:
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.GONE);
				break;

			case 1:
				// A failure hides the list only when nothing has loaded. With products already
				// shown, they stay visible and loadingView is left as it is.
				if (productCtr.getProducts() == null	|| productCtr.getProducts().size() == 0) {
					loadingView.setVisibility(View.GONE);
					pullRefreshListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
				// With no network and no products, the empty view gains the retry button and the
				// network message in place of the default text.
				if (!GlobalUtils.isNetworkAvailable()
						&& (productCtr.getProducts() == null	|| productCtr.getProducts().size() == 0) ) {
					refreshTv.setVisibility(View.VISIBLE);
					listEmptyTextTv.setText(R.string.networt_exception);
				}
				break;

			case 2:
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row object is cast to Product and passed on to the detail screen.
			IntentUtils.entryProductDetail(context, (Product) parent.getItemAtPosition(position));
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("ProductsFragmentActivity");	
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("ProductsFragmentActivity");	
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.list_empty_btn:
				// The retry button in the empty view reloads from page 1.
				commonLoadData(1);
				break;
			}			
		}
	}
	
	

}
