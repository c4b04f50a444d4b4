/*
 * Loads the member's notice list 20 items per page through MemberCtr. Page 1 loads on creation and
 * on every pull-to-refresh. The next page loads when the last item becomes visible while memberCtr
 * reports more pages. Each successful reply hands memberCtr.getTidingList() to the adapter and
 * switches the view state. setXListViewState then sets the pull mode and ends the refresh
 * indicator. Opening the screen also clears the new-notice flag on the cached ConfigInfo.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.TidingListAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.TidingList;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 消息列表
 */
public class TidingListActivity extends BaseActivity implements ActivityListener {
	private TidingList tidingList;
	private PullToRefreshListView pullRefreshListView ;
	private TidingListAdapter tidingListAdapter;
	private MemberCtr memberCtr;
	private View emptyView;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiding_list_main);
		memberCtr = new MemberCtr(this);
		setTitle(R.string.tidings);
		initView();
		loadData(1);
		ConfigInfo configInfo = MemoryCache.getInstance().getConfigInfo();
		if (configInfo != null) {
			// Skipped when no ConfigInfo is cached.
			configInfo.setIsNewNotice(0);
		}
	}

	private void initView() {
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listLvId) ;
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		}); 
		pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With no more pages nothing is sent; otherwise the next page after the current
				// one is requested, for example page 2 after page 1.
				if(memberCtr.isHasMore()) {
					loadData(memberCtr.getCurrentPage()+1);
				}
			}
		});
		emptyView = findViewById(R.id.listEmptyLLId);
		((TextView)emptyView.findViewById(R.id.list_empty_text)).setText(R.string.noTidings);
		((ImageView)emptyView.findViewById(R.id.list_empty_image)).setBackgroundResource(R.drawable.ic_email);
		loadingView = findViewById(R.id.listLoadingLLId);
	}
	
	private void loadData(int page) {
		// The page size is fixed at 20 here.
		memberCtr.sendTidingListRequest(20, page);
	}
	
	private void setXListViewState() {
		// Pulling up is allowed only while more pages exist. onRefreshComplete has to follow every
		// reply, or the refresh indicator keeps spinning.
		pullRefreshListView.setMode((memberCtr.isHasMore()) ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		pullRefreshListView.onRefreshComplete();
	}
	
	/**
	 * 0 shows loading, 1 shows the empty view and 2 shows the list; any other value leaves
	 * visibility unchanged.
	 */
	private void setViewState(int state) {
		switch (state) {
		case 0 :
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
			break ;
		case 1 :
			loadingView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			break ;
		case 2 :
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.VISIBLE);
			break ;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TidingListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TidingListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if (StringUtils.isEqual(requestTag,
				"kTidingListRequestTag")) {
			tidingList = memberCtr.getTidingList();
			// Only a null list shows the empty view; a non-null list with no entries still shows
			// the list view.
			if (tidingList == null) {
				setViewState(1);
			} else {
				setViewState(2);
				// The adapter is created on the first reply; later replies swap in the new list
				// and notify the adapter.
				if (tidingListAdapter == null) {
					tidingListAdapter = new TidingListAdapter(this, tidingList);
					pullRefreshListView.setAdapter(tidingListAdapter);
				} else {
					tidingListAdapter.setTidingList(tidingList);
					tidingListAdapter.notifyDataSetChanged();
				}
			}
			setXListViewState();
		}
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		if (StringUtils.isEqual(requestTag,
				"kTidingListRequestTag")) {
			// Falls back to a fixed retry message when the server gave no error text.
			if (!StringUtils.isEmptyString(error)) {
				CustormToast.showToast(error);
			} else {
				CustormToast.showToast("请求异常，请重试!");
			}
		}
		// Any failure, whatever its tag, resets the refresh state and, while no list has been
		// shown, switches to the empty view.
		if (tidingListAdapter == null) {
			setViewState(1);
		}
		setXListViewState();
	}
}
