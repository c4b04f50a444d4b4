/*
 * Shows the user's balance records as a paged, pull-to-refresh list, with a filter popup and a
 * detail pane that slides in over the list. Every network call goes through AssetsCtr, and its
 * results come back to onAPIDataSuccess or onAPIDataFailure, told apart by request tag. A list
 * reply replaces balanceDetails and the adapter's data. An item reply stores balanceDetailItem and
 * adds BalanceDetailFragment. The current filter key is kept in type, so refresh, paging and
 * filter choices all request with the same filter.
 */
package com.valbevo.lemon.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.BalanceDetailAdapter;
import com.valbevo.lemon.android.adapter.ItemDescAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.BalanceDetailItem;
import com.valbevo.lemon.android.mode.BalanceList;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.SettingsPop;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 余额明细Activity
 *
 */

public class BalanceDetailActivity extends BaseFragmentActivity implements
		ActivityListener, AdapterView.OnItemClickListener, View.OnClickListener,
		SettingsPop.OnSettingsSelectListener {

	/**
	 * Built lazily on the first filter tap after a list reply carrying process types has arrived,
	 * then reused, so its options stay those of that first reply.
	 */
	private SettingsPop pop;
	// 筛选类型
	private String type = "";

	private AssetsCtr assetsCtr;
	/**
	 * Latest list reply, replaced whole on each list success; gotoInfo indexes into it, so it must
	 * match the rows the adapter is showing.
	 */
	private BalanceList balanceDetails;
	private BalanceDetailItem balanceDetailItem;
	/**
	 * Null until the first detail is shown; afterwards it keeps the last fragment even once
	 * removed, which is why callers check isAdded or isVisible instead of null alone.
	 */
	private BalanceDetailFragment fragment;
	private TextView filterTv;
	private PullToRefreshListView pullRefreshListView;
	private BalanceDetailAdapter adapter;
	private View emptyView;
	private View loadingView;
	private Drawable drawableDown;
	private Drawable drawableUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_detail_main);
		// Must exist before loadData runs, since every request and paging query goes through it.
		assetsCtr = new AssetsCtr(this);
		initTitle();
		initView();
		loadData(type, 1);
	}

	private void initTitle() {
		findViewById(R.id.titleLeftTvId).setOnClickListener(this);
		((TextView) findViewById(R.id.titleNameTvId)).setText("余额明细");
		filterTv = (TextView) findViewById(R.id.titleRigthTvId);
		filterTv.setOnClickListener(this);
		filterTv.setText("全部");

		drawableDown = getResources().getDrawable(
				R.drawable.product_detail_down);
		drawableUp = getResources().getDrawable(R.drawable.product_detail_up);

		// setCompoundDrawables draws nothing for a drawable without bounds, so each arrow is sized
		// to its intrinsic minimum first.
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
				drawableUp.getMinimumHeight());
		filterTv.setCompoundDrawables(null, null, drawableDown, null);
	}

	private void initView() {
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listLvId);
		pullRefreshListView.setOnItemClickListener(this);
		pullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh always asks for page 1 with the current filter; the success
						// handler then replaces the adapter's list with the new reply.
						loadData(type, 1);
					}
				});
		// 加载更多最后一个条目可见的时候执行的回调
		pullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 判断是否有下一页的数据,如果有,加载下一页数据
						if (assetsCtr.isHasMore()) {
							// Asks for the page after the controller's current one, e.g. current
							// page 2 requests page 3, with the same filter.
							loadData(type, assetsCtr.getCurrentPage() + 1);
						}
					}
				});
		emptyView = findViewById(R.id.listEmptyLLId);
		((TextView) emptyView.findViewById(R.id.list_empty_text)).setText("暂无余额明细");
		loadingView = findViewById(R.id.listLoadingLLId);
		((ImageView) emptyView.findViewById(R.id.list_empty_image))
				.setBackgroundResource(R.drawable.money_no_data);
	}

	/**
	 * 加载数据
	 * 
	 * @param currentPage
	 */
	private void loadData(String type, int currentPage) {
		// Page size is fixed at 20 rows per request.
		assetsCtr.sendPostBalanceDetail(currentPage, 20, type);
	}

	/**
	 * 设置下拉刷新状态
	 */
	private void setXListViewState() {
		// 是否有更多数据
		pullRefreshListView.setMode(assetsCtr.isHasMore() ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		// BOTH enables the pull-up-to-load footer only while the controller reports more pages;
		// onRefreshComplete then stops any running header or footer animation.
		pullRefreshListView.onRefreshComplete();
	}

	/**
	 * 设置view状态
	 * 
	 * @param state
	 */
	private void setViewState(int state) {
		// 0 shows the loading view, 1 the empty view and 2 the list; each case hides the other two
		// views.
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
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session tracking begun in onResume; the two must stay paired.
		MobclickAgent.onPageEnd("BalanceDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BalanceDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Taps are ignored while a detail fragment is attached, so a second detail cannot stack on
		// top of the first.
		if (fragment == null || !fragment.isAdded()) {
			gotoInfo(position);
		}
	}

	private void gotoInfo(int position) {
		// 列表含下拉刷新头部,位置需减一
		assetsCtr.sendPostBalanceDetailItem(balanceDetails
				.getAccount_list().get(position - 1).getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftTvId:
			onBackPressed();
			break;
		case R.id.titleRigthTvId:
			showFilters();
			break;
		default:
			break;
		}
	}

	//筛选弹出框
	private void showFilters() {
		// Without a loaded list that has process types, the tap does nothing and the arrow stays
		// down.
		if (pop == null && balanceDetails!=null 
				&& balanceDetails.getProcess_type() != null) {
			pop = new SettingsPop(BalanceDetailActivity.this,
					balanceDetails.getProcess_type(), this);
		}
		// The arrow points up only while the popup shows; onDismiss turns it back down.
		if (pop != null) {
			filterTv.setCompoundDrawables(null, null, drawableUp, null);
			pop.show(filterTv);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open detail pane first and leaves the screen only when no detail is
		// visible.
		if (fragment != null && fragment.isVisible()) {
			hideDetail();
		} else {
			finish();
		}
	}

	private void showDetail() {
		// A new fragment is made for each detail; the filter is hidden while it shows so the list
		// cannot be refiltered under it.
		fragment = new BalanceDetailFragment(balanceDetailItem);
		filterTv.setVisibility(View.GONE);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_from_right,
						R.anim.slide_out_to_right)
				.add(R.id.balanceFragmentContainer, fragment).commit();
	}

	private void hideDetail() {
		// Removing the fragment makes isAdded false again, which lets onItemClick open the next
		// detail.
		filterTv.setVisibility(View.VISIBLE);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_from_right,
						R.anim.slide_out_to_right).remove(fragment).commit();
	}

	@Override
	public void onSettingSelect(String key, String value) {
		// Saved so later refreshes and page loads keep the chosen filter.
		type = key;
		filterTv.setText(value);
		loadData(key, 1);
	}

	@Override
	public void onDismiss() {
		filterTv.setCompoundDrawables(null, null, drawableDown, null);
	}

	/**
	 * 网络请求成功时的回调
	 */
	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag, "kBalanceDetailRequestTag")) {
			// Taken from the controller after each list reply, including later pages, so it holds
			// whatever the controller accumulated.
			balanceDetails = assetsCtr.getBalanceDetails();
			if (balanceDetails != null && balanceDetails.getAccount_list() != null
					&& balanceDetails.getAccount_list().size() != 0) {
				setViewState(2);
				// The adapter is created once; later replies swap its list and notify it.
				if (adapter == null) {
					adapter = new BalanceDetailAdapter(this,
							balanceDetails.getAccount_list());
					pullRefreshListView.setAdapter(adapter);
				} else {
					adapter.setmBalanceList(balanceDetails.getAccount_list());
					adapter.notifyDataSetChanged();
				}
			} else {
				// A null reply or an empty account list shows the empty view.
				setViewState(1);
			}
			// Runs for both outcomes so the pull animation always stops and the load-more mode
			// follows isHasMore.
			setXListViewState();
		} else if (StringUtils.isEqual(requestTag, "kBalanceDetailItemRequestTag")) {
			balanceDetailItem = assetsCtr.getBalanceDetailItem();
			if (balanceDetailItem == null) {
				CustormToast.showToast("请求异常，请重试!");
			} else {
				showDetail();
			}
		}
		
	}

	/**
	 * 网络请求失败
	 */
	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// The server's message is shown when present, otherwise a generic retry message.
		if (!StringUtils.isEmptyString(error)) {
			CustormToast.showToast(error);
		} else {
			CustormToast.showToast("请求异常，请重试!");
		}
		// Only a failed list request changes the views; a failed item request just shows the
		// toast.
		if (StringUtils.isEqual(requestTag, "kBalanceDetailRequestTag")) {
			setViewState(1);
			setXListViewState();
		}
	}

	/**
	 * Detail pane listing the fields of one balance record, read back from its arguments.
	 */
	public static class BalanceDetailFragment extends BaseFragment {

		private View view;
		private ListView balanceDetailLv;
		private BalanceDetailItem balanceDetailItem;

		/**
		 * The no-argument constructor lets the system recreate the fragment; its item then comes
		 * from the saved arguments.
		 */
		public BalanceDetailFragment() {
		}

		// The item goes in the arguments, which the system keeps when it makes the fragment anew.
		public BalanceDetailFragment(BalanceDetailItem item) {
			Bundle args = new Bundle();
			args.putSerializable("item", item);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.balance_detail_fragment, container,
					false);
			initView();
			return view;
		}

		private void initView() {
			// Read from the arguments, so a recreated fragment still finds the item passed at
			// creation.
			balanceDetailItem = (BalanceDetailItem) getArguments().getSerializable("item");
			balanceDetailLv = (ListView) view.findViewById(R.id.balanceDetailLv);
			balanceDetailLv.setAdapter(new ItemDescAdapter(getActivity(),
					balanceDetailItem.getList(), 1));
			GlobalUtils.setListViewHeightBasedOnChildren(balanceDetailLv, 0);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Tracks the detail pane as its own page, separate from the activity's tracking.
			MobclickAgent.onPageStart("BalanceDetailFragment");
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("BalanceDetailFragment");
		}
	}

}
