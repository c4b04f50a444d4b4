/*
 * The activity adds nothing to the base class unless it is opened with a URI scheme; in that case
 * it calls MemoryCache.exitActivity, asks GlobalUtils to refresh tab 2 and finishes, and it never
 * sets a layout of its own. The nested fragment shows three paged lists: pager positions 0, 1 and
 * 2 match the tags "kTrustRequestTag", "kManagementRequestTag" and any other tag. Every load goes
 * through commonLoadData, which asks MillionFinancialCtr for a page of the current tab. Results
 * return through onAPIDataSuccess or onAPIDataFailure, and their tag picks which list, adapter,
 * empty view and loading view are updated. Tab taps, page swipes, pull-to-refresh and reaching the
 * last item all end in commonLoadData.
 */
package com.valbevo.lemon.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.MillionFinancialAdapter;
import com.valbevo.lemon.android.adapter.MyPageAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.MillionFinancial;
import com.valbevo.lemon.android.service.MillionFinancialCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MillionFinancialActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scheme = getIntent().getScheme();
		// getScheme is non-empty only when the intent carries a data URI with a scheme.
		if(!StringUtils.isEmptyString(scheme)) {
			MemoryCache.getInstance().exitActivity();
			GlobalUtils.refreshTab(2);
			finish();
		}
	}
	
	public  static class MillionFinancialFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener,PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener,ActivityListener,AdapterView.OnItemClickListener{

		private MillionFinancialCtr millionFinancialCtr;
		
		private View rootView;
	
		private TextView mftTrust,mftManagement,mftPlacement;
		
		private View mftTrustLine,mftManagementLine,mftPlacementLine;
		
		/**
		 * The three inflated pages, indexed the same way as the pager positions and the tabs.
		 */
		private List<View> pages;
		
		private ViewPager mfPager;
		
		/**
		 * The hosting activity, cached in onCreateView; initView uses its inflater, so it must be
		 * set before initView runs.
		 */
		private Activity context;
		
		private View loadingViewTrust,emptyViewTrust,loadingViewManagement,emptyViewManagement,loadingViewPlacement,emptyViewPlacement;
		
		private PullToRefreshListView listViewTrust,listViewManagement,listViewPlacement;
		
		private MillionFinancialAdapter adapterTrust,adapterManagement,adapterPlacement;
		
		/**
		 * Per-tab copies of the latest lists from MillionFinancialCtr; setMillionFinancials fills
		 * them, and each adapter receives its tab's list when it is created.
		 */
		private List<MillionFinancial> millionFinancialsTrust,millionFinancialsManagement,millionFinancialsPlacement;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = LayoutInflater.from(getActivity()).inflate( R.layout.million_financial_layout, container, false);
			// Order matters here: initView needs context, initView creates mfPager for setTabState
			// and commonLoadData, and the controller must exist before the first load.
			context = getActivity();
			millionFinancialCtr = new MillionFinancialCtr(this);
			initTitle();
			initView();
			setTabState();
			commonLoadData(1);
			return rootView;
		}
		
		public void commonLoadData(int page) {
			// The page number and the current pager position together select the request; on the
			// second tab, for example, commonLoadData(1) asks for page 1 of position 1.
			millionFinancialCtr.sendMillionFinancialRequest(page, mfPager.getCurrentItem());
		}
		
		/**
		 * 
		 * description 根据当前fragment,设置头部选择状态
		 */
		private void setTabState() {
			// The selected tab gets black text and a visible underline, and the other two get gray
			// text and hidden underlines; any position other than 0 or 1 counts as the third tab.
			if(mfPager.getCurrentItem() == 0) {
				mftTrust.setTextColor(getResources().getColor(R.color.font_black));
				mftTrustLine.setVisibility(View.VISIBLE);
				mftManagement.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftManagementLine.setVisibility(View.INVISIBLE);
				mftPlacement.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftPlacementLine.setVisibility(View.INVISIBLE);
			} else if(mfPager.getCurrentItem() == 1) {
				mftManagement.setTextColor(getResources().getColor(R.color.font_black));
				mftManagementLine.setVisibility(View.VISIBLE);
				mftTrust.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftTrustLine.setVisibility(View.INVISIBLE);
				mftPlacement.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftPlacementLine.setVisibility(View.INVISIBLE);
			} else {
				mftPlacement.setTextColor(getResources().getColor(R.color.font_black));
				mftPlacementLine.setVisibility(View.VISIBLE);
				mftTrust.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftTrustLine.setVisibility(View.INVISIBLE);
				mftManagement.setTextColor(getResources().getColor(R.color.font_dark_gray));
				mftManagementLine.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * 
		 * description 标题bar 事件处理
		 */
		private void initTitle() {
			mftTrust = (TextView) rootView.findViewById(R.id.mftTrust);
			mftManagement = (TextView) rootView.findViewById(R.id.mftManagement);
			mftPlacement = (TextView) rootView.findViewById(R.id.mftPlacement);
			
			mftTrustLine = rootView.findViewById(R.id.mftTrustLine);
			mftManagementLine = rootView.findViewById(R.id.mftManagementLine);
			mftPlacementLine = rootView.findViewById(R.id.mftPlacementLine);
			
			mftTrust.setOnClickListener(this);
			mftManagement.setOnClickListener(this);
			mftPlacement.setOnClickListener(this);
		}
		
		/**
		 * 
		 * description 初始化ListView
		 */
		private void initView() {
			mfPager = (ViewPager) rootView.findViewById(R.id.mfPager);
			pages = new ArrayList<View>();
			LayoutInflater mInflater = context.getLayoutInflater();
			// All three pages inflate the same layout, so each one holds the same ids below, and
			// the views differ only by the page they come from.
			pages.add(mInflater.inflate(R.layout.list_normal_no_divider_layout, null));

			pages.add(mInflater.inflate(R.layout.list_normal_no_divider_layout, null));
			pages.add(mInflater.inflate(R.layout.list_normal_no_divider_layout, null));
			// Each page change calls onPageSelected on this fragment, which reloads the first page
			// of that tab.
			mfPager.setOnPageChangeListener(this);
			mfPager.setAdapter(new MyPageAdapter(pages));
			mfPager.setCurrentItem(0);
			
			//初始化ListView
			listViewTrust = (PullToRefreshListView) pages.get(0).findViewById(R.id.listLvId);
			listViewManagement = (PullToRefreshListView) pages.get(1).findViewById(R.id.listLvId);
			listViewPlacement = (PullToRefreshListView) pages.get(2).findViewById(R.id.listLvId);
			
			// The fragment handles item clicks, refreshes and the end of the list for all three
			// lists, and it tells the tabs apart by the current pager position.
			listViewTrust.setOnItemClickListener(this);
			listViewTrust.setOnRefreshListener(this);
			listViewTrust.setOnLastItemVisibleListener(this);
			
			listViewManagement.setOnItemClickListener(this);
			listViewManagement.setOnRefreshListener(this);
			listViewManagement.setOnLastItemVisibleListener(this);

			listViewPlacement.setOnItemClickListener(this);
			listViewPlacement.setOnRefreshListener(this);
			listViewPlacement.setOnLastItemVisibleListener(this);
			
			
			emptyViewTrust = pages.get(0).findViewById(R.id.listEmptyLLId);
			loadingViewTrust = pages.get(0).findViewById(R.id.listLoadingLLId);
			
			emptyViewManagement = pages.get(1).findViewById(R.id.listEmptyLLId);
			loadingViewManagement = pages.get(1).findViewById(R.id.listLoadingLLId);
			
			emptyViewPlacement = pages.get(2).findViewById(R.id.listEmptyLLId);
			loadingViewPlacement = pages.get(2).findViewById(R.id.listLoadingLLId);
		}
		
		/**
		 * 
		 * description 设置view的状态
		 */
		private void setViewState(String tag,int state) {
			View emptyView,loadingView;
			PullToRefreshListView pullRefreshListView;
			// Any tag that equals neither the trust tag nor the management tag maps to the third
			// tab's views; every tag switch below follows the same rule.
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				emptyView = emptyViewTrust;loadingView = loadingViewTrust;pullRefreshListView = listViewTrust;
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				emptyView = emptyViewManagement;loadingView = loadingViewManagement;pullRefreshListView = listViewManagement;
			} else {
				emptyView = emptyViewPlacement;loadingView = loadingViewPlacement;pullRefreshListView = listViewPlacement;
			} 
			// State 0 shows only the loading view, and state 2 shows only the list. State 1
			// changes views only when the controller holds no items for the tag, so a failure over
			// existing data leaves the list as it is.
			switch (state) {
			case 0:
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.GONE);
				break;
			case 1:
				if(millionFinancialCtr.getMillionFinancials(tag) == null || millionFinancialCtr.getMillionFinancials(tag).size() == 0) {
					loadingView.setVisibility(View.GONE);
					pullRefreshListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// When the device is offline and the tab has no data, the empty text becomes the
				// network-error message. The refresh button is then shown and wired to onClick,
				// which reloads page 1 of the current tab.
				if(!GlobalUtils.isNetworkAvailable() && (millionFinancialCtr.getMillionFinancials(tag) == null || millionFinancialCtr.getMillionFinancials(tag).size() == 0)) {
					((TextView)emptyView.findViewById(R.id.list_empty_text)).setText(R.string.networt_exception);
					TextView refreshTv = (TextView)(emptyView.findViewById(R.id.list_empty_btn));
					refreshTv.setOnClickListener(this);
					refreshTv.setVisibility(View.VISIBLE);
				}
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
		
		
		
		/**
		 * 
		 * description 设置listview的适配器
		 */
		private void setAdapter(String tag,MillionFinancialAdapter adapter) {
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				listViewTrust.setAdapter(adapter);
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				listViewManagement.setAdapter(adapter);
			} else {
				listViewPlacement.setAdapter(adapter);
			} 
		}
		
		/**
		 * 
		 * description 初始化适配器
		 */
		private void initAdapter(String tag) {
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				adapterTrust = new MillionFinancialAdapter(context,getMillionFinancials(tag),false);
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				adapterManagement = new MillionFinancialAdapter(context,getMillionFinancials(tag),false);
			} else {
				// Only the third tab's adapter gets true as its last argument.
				adapterPlacement = new MillionFinancialAdapter(context,getMillionFinancials(tag),true);
			} 
		}
		
		/**
		 * 
		 * description 获取适配器
		 */
		private MillionFinancialAdapter getAdapter(String tag) {
			MillionFinancialAdapter adapter;
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				adapter = adapterTrust;
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				adapter = adapterManagement;
			} else {
				adapter = adapterPlacement;
			} 
			return adapter;
		}
		
		/**
		 * 
		 * description 设置xlistview的参数
		 */
		private void setXListViewState(String tag) {
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				// The mode is BOTH when the controller reports more pages and PULL_FROM_START
				// otherwise; onRefreshComplete ends the pending refresh in either case.
				listViewTrust.setMode(millionFinancialCtr.isHasMoreTrust() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				listViewTrust.onRefreshComplete();
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				listViewManagement.setMode(millionFinancialCtr.isHasMoreManagement() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				listViewManagement.onRefreshComplete();
			} else {
				listViewPlacement.setMode(millionFinancialCtr.isHasMorePlacement() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				listViewPlacement.onRefreshComplete();
			} 
		}
		
		/**
		 * 
		 * description 设置列表值
		 */
		private void setMillionFinancials(List<MillionFinancial> millionFinancials,String tag) {
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				millionFinancialsTrust = millionFinancials;
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				millionFinancialsManagement = millionFinancials;
			} else {
				millionFinancialsPlacement = millionFinancials;
			} 
		}
		
		/**
		 * 
		 * description 获取列表值
		 */
		private List<MillionFinancial> getMillionFinancials(String tag) {
			List<MillionFinancial> millionFinancials;
			if(StringUtils.isEqual(tag, "kTrustRequestTag")) {
				millionFinancials = millionFinancialsTrust;
			} else if(StringUtils.isEqual(tag, "kManagementRequestTag")) {
				millionFinancials = millionFinancialsManagement;
			} else {
				millionFinancials = millionFinancialsPlacement;
			} 
			return millionFinancials;
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.list_empty_btn:
				commonLoadData(1);
				break;
			case R.id.mftTrust:
				// setCurrentItem runs only when the position changes, and onPageSelected then
				// reloads and updates the header; tapping the tab that is already selected does
				// nothing.
				if(mfPager.getCurrentItem() != 0) {
					mfPager.setCurrentItem(0);
				}
				break;
			case R.id.mftManagement:
				if(mfPager.getCurrentItem() != 1) {
					mfPager.setCurrentItem(1);
				}
				break;
			case R.id.mftPlacement:
				if(mfPager.getCurrentItem() != 2) {
					mfPager.setCurrentItem(2);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each selection reloads page 1 of the newly selected tab before the header is
			// updated.
			commonLoadData(1);
			setTabState();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onLastItemVisible() {
			int tabPosition = mfPager.getCurrentItem();
			// The next page loads only while the controller reports more data for the current tab;
			// with current page 2 on position 1 and more data, commonLoadData(3) is called.
			if(tabPosition == 0 && millionFinancialCtr.isHasMoreTrust()) {
				commonLoadData(millionFinancialCtr.getCurrentPage(tabPosition) + 1);
			} else if( tabPosition == 1 && millionFinancialCtr.isHasMoreManagement()) {
				commonLoadData(millionFinancialCtr.getCurrentPage(tabPosition) + 1);
			} else if( tabPosition == 2 && millionFinancialCtr.isHasMorePlacement()) {
				commonLoadData(millionFinancialCtr.getCurrentPage(tabPosition) + 1);
			} 
		}

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// A pull always reloads page 1 of the current tab.
			commonLoadData(1);
		}
		
		@Override
		public void onAPIDataSuccess(String requestTag) {
			// The callback carries only the tag, so the data is read from the controller's list
			// for that tag and copied into this fragment's field for the tab.
			List<MillionFinancial> millionFinancials = millionFinancialCtr.getMillionFinancials(requestTag);
			Log.e("tag","success  " +  (millionFinancials == null ? " null" : millionFinancials.size()));
			setMillionFinancials(millionFinancials,requestTag);
			if(getMillionFinancials(requestTag) != null && getMillionFinancials(requestTag).size() != 0) {
				// The first non-empty result creates the tab's adapter and attaches it; later
				// results replace the adapter's list and notify it.
				if(getAdapter(requestTag) == null) {
					initAdapter(requestTag);
					setAdapter(requestTag,getAdapter(requestTag));
				} else {
					getAdapter(requestTag).setMillionFinancials(millionFinancials);
					getAdapter(requestTag).notifyDataSetChanged();
				}
				setViewState(requestTag,2);
				setXListViewState(requestTag);
			} else {
				// A null or empty list switches the tab to the empty state.
				setViewState(requestTag,1);
			}
		}
		
		@Override
		public void onAPIDataFailure(ApiResponse result, String error,
				String requestTag) {
			// An empty error text shows no toast; the tab's empty state still appears if it has no
			// data, and the pending refresh is completed.
			if(!StringUtils.isEmptyString(error)) {
				CustormToast.showToast(error);
			}
			setViewState(requestTag,1);
			setXListViewState(requestTag);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("MillionFinancialActivity");
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("MillionFinancialActivity");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked item comes from the list's adapter, and the current tab picks the event
			// name passed to IntentUtils.
			MillionFinancial millionFinancial = (MillionFinancial) parent.getItemAtPosition(position);
			if(mfPager.getCurrentItem() == 0) {
				IntentUtils.entryMillionFinancialWebView(context, millionFinancial, "ENTRY_MILLION_FANACIAL_TRUST");
			} else if(mfPager.getCurrentItem() == 1) {
				IntentUtils.entryMillionFinancialWebView(context, millionFinancial, "ENTRY_MILLION_FANACIAL_MANAGEMENT");
			} else if (mfPager.getCurrentItem() == 2) {
				IntentUtils.entryMillionFinancialWebView(context, millionFinancial, "ENTRY_MILLION_FANACIAL_PLACEMENT");
			}
		}
	}
	
		
	
}
