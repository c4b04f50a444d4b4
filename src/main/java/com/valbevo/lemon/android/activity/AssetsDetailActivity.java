/*
 * Shows the member's assets in two swipeable pull-to-refresh lists: page 0 holds assets still
 * being invested and page 1 holds due ones. Each page has its own AssetsCtr, adapter and loading,
 * empty and list views. Every load goes through loadData, which picks the request from the pager's
 * current page. Each reply comes back through onAPIDataSuccess or onAPIDataFailure and is routed
 * by its request tag. Switching pages, by swipe or by tab tap, reloads that page from page 1 and
 * repaints the tabs.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.AssetsDetailAdapter;
import com.valbevo.lemon.android.adapter.MyPageAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Asset;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AssetsDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,ActivityListener,ViewPager.OnPageChangeListener{
	
	/**
	 * Index 0 is the in-vote page and index 1 is the due page; initView relies on this order when
	 * it looks up views.
	 */
	private List<View> pages;
	private ViewPager admPager;
	
	private TextView tabInVote;
	private View tabInVoteLine;
	private TextView tabDue;
	private View tabDueLine;
	
	private View loadingViewDue;
	private View loadingViewInVote;
	private View emptyViewDue;
	private View emptyViewInVote;
	private PullToRefreshListView pullRefreshListViewDue;
	private PullToRefreshListView pullRefreshListViewInVote;
	private AssetsCtr assetsCtrDue;
	private AssetsCtr assetsCtrInVote;
	private AssetsDetailAdapter adapterDue;
	private AssetsDetailAdapter adapterInVote;
	private List<Asset> mAssetsListDue;
	private List<Asset> mAssetsListInVote;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assets_detail_main);
		// Each list has its own controller, so their paging state and hasMore flags never mix.
		assetsCtrDue = new AssetsCtr(this);
		assetsCtrInVote = new AssetsCtr(this);
		setTitle(R.string.title_assetsdetail);
		initPager();
		initView();
		// The pager starts on item 0, so this first load fetches page 1 of the in-vote list.
		loadData(1);
	}
	
	/**
	 * 初始化Pager
	 */
	private void initPager() {
		admPager = (ViewPager) findViewById(R.id.admPager);
		pages = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Both pages inflate the same layout, so each needs its own findViewById lookups on its
		// page view.
		pages.add(mInflater.inflate(R.layout.list_normal_layout, null));
		pages.add(mInflater.inflate(R.layout.list_normal_layout, null));
		admPager.setOnPageChangeListener(this);
		admPager.setAdapter(new MyPageAdapter(pages));
		admPager.setCurrentItem(0);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		pullRefreshListViewInVote = (PullToRefreshListView)pages.get(0).findViewById(R.id.listLvId);
		pullRefreshListViewDue = (PullToRefreshListView)pages.get(1).findViewById(R.id.listLvId);
		pullRefreshListViewInVote.setOnItemClickListener(this);
		pullRefreshListViewDue.setOnItemClickListener(this);
		pullRefreshListViewInVote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});
		pullRefreshListViewInVote.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Loads the next page only while the controller reports more data. For example,
				// after page 3 it asks for page 4.
				if(assetsCtrInVote.isHasMore()){
					loadData(assetsCtrInVote.getCurrentPage()+1);
				}
			}

			
		});
		pullRefreshListViewDue.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadData picks the request from the pager's current item, not from the list that
				// was pulled.
				loadData(1);
			}
		});
		pullRefreshListViewDue.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if(assetsCtrDue.isHasMore()){
					loadData(assetsCtrDue.getCurrentPage()+1);
				}
			}

			
		});
		emptyViewInVote = pages.get(0).findViewById(R.id.listEmptyLLId);
		emptyViewDue = pages.get(1).findViewById(R.id.listEmptyLLId);
		
		((TextView)emptyViewInVote.findViewById(R.id.list_empty_text)).setText(R.string.no_assetsdetailInVote);
		((TextView)emptyViewDue.findViewById(R.id.list_empty_text)).setText(R.string.no_assetsdetailDue);
		ImageView emptyInVoteIv = (ImageView)emptyViewInVote.findViewById(R.id.list_empty_image);
		emptyInVoteIv.setBackgroundResource(R.drawable.money_no_data);
		ImageView emptyDueIv = (ImageView)emptyViewDue.findViewById(R.id.list_empty_image);
		emptyDueIv.setBackgroundResource(R.drawable.money_no_data);
		loadingViewInVote = pages.get(0).findViewById(R.id.listLoadingLLId);
		loadingViewDue = pages.get(1).findViewById(R.id.listLoadingLLId);
		
		tabDueLine = findViewById(R.id.tabDueLine);
		tabInVoteLine = findViewById(R.id.tabInVoteLine);
		tabDue = (TextView) findViewById(R.id.tabDue);
		tabInVote = (TextView) findViewById(R.id.tabInVote);
		tabDue.setOnClickListener(this);
		tabInVote.setOnClickListener(this);
		setTabState();
	}
	

	/**
	 * 加载数据
	 */
	private void loadData(int page) {
		// Dispatch follows the visible page; other pager indexes load nothing.
		switch(admPager.getCurrentItem()){
		case 0:
			loadInVoteData(page);
			break;
		case 1:
			loadDueData(page);
			break;
		}
	}
	
	/**
	 * 加载到期资产数据
	 */
	private void loadDueData(int page) {
		// This request differs from the in-vote one only in the third argument (2 here, 1 there)
		// and in the tag that routes its reply.
		assetsCtrDue.sendPostMyAssets(page,20,2,"kMyDueAssetsRequestTag");
	}

	/**
	 * 加载投资中资产数据
	 */
	private void loadInVoteData(int page) {
		assetsCtrInVote.sendPostMyAssets(page,20,1,"kMyInVoteAssetsRequestTag");
	}

	
	/**
	 * Mode BOTH allows pull-up paging while more data exists; PULL_FROM_START leaves only
	 * pull-down refresh. onRefreshComplete then stops the refresh indicator.
	 */
	private void setDueXListViewState(){
		//判断是否加载到了底部
		if(assetsCtrDue.isHasMore()){
			pullRefreshListViewDue.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			pullRefreshListViewDue.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		pullRefreshListViewDue.onRefreshComplete();
	}
	
	private void setInVoteXListViewState(){
		//判断是否加载到了底部
		if(assetsCtrInVote.isHasMore()){
			pullRefreshListViewInVote.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			pullRefreshListViewInVote.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		pullRefreshListViewInVote.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if(admPager.getCurrentItem() == 0){
			// List positions are offset by one from the asset list, so position 1 opens the first
			// asset.
			IntentUtils.entryPurchasedAssetDetail(this, mAssetsListInVote.get(position-1));
		}else{
			IntentUtils.entryPurchasedAssetDetail(this, mAssetsListDue.get(position-1));
		}
	}
	
	/**
	 * State 0 shows the loading view, 1 shows the empty view and 2 shows the list; any other value
	 * changes nothing.
	 */
	private void setInVoteViewState(int state){
		switch(state){
		case 0 : 
			loadingViewInVote.setVisibility(View.VISIBLE);
			emptyViewInVote.setVisibility(View.GONE);
			pullRefreshListViewInVote.setVisibility(View.GONE);
			break;
		case 1 : 
			loadingViewInVote.setVisibility(View.GONE);
			pullRefreshListViewInVote.setVisibility(View.GONE);
			emptyViewInVote.setVisibility(View.VISIBLE);
			break;
		case 2 : 
			loadingViewInVote.setVisibility(View.GONE);
			emptyViewInVote.setVisibility(View.GONE);
			pullRefreshListViewInVote.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void setDueViewState(int state){
		switch(state){
			case 0 : 
				loadingViewDue.setVisibility(View.VISIBLE);
				emptyViewDue.setVisibility(View.GONE);
				pullRefreshListViewDue.setVisibility(View.GONE);
				break;
			case 1 : 
				loadingViewDue.setVisibility(View.GONE);
				pullRefreshListViewDue.setVisibility(View.GONE);
				emptyViewDue.setVisibility(View.VISIBLE);
				break;
			case 2 : 
				loadingViewDue.setVisibility(View.GONE);
				emptyViewDue.setVisibility(View.GONE);
				pullRefreshListViewDue.setVisibility(View.VISIBLE);
				break;
		}
	}

	//数据加载完成后回调函数
	@Override
	public void onAPIDataSuccess(String tag) {
		if(StringUtils.isEqual(tag, "kMyDueAssetsRequestTag")){
			setDueData();
			setDueXListViewState();
		}else if(StringUtils.isEqual(tag,"kMyInVoteAssetsRequestTag")){
			setInVoteData();
			setInVoteXListViewState();
		}else{
			// A reply with an unrecognised tag shows the empty view of whichever page is visible.
			if(admPager.getCurrentItem() == 0){
				setInVoteViewState(1);
			}else{
				setDueViewState(1);
			}
		}
		
		
	}
	
	private void setDueData(){
		mAssetsListDue = assetsCtrDue.getAssets();
		// A null or empty result switches to the empty view and returns without touching the
		// adapter.
		if(mAssetsListDue == null || mAssetsListDue.size() == 0){
			setDueViewState(1);
			return;
		}
		setDueViewState(2);
		// The adapter is created and attached on the first non-empty result; later results replace
		// its list and notify it.
		if(adapterDue == null){
			adapterDue = new AssetsDetailAdapter(this,mAssetsListDue);
			pullRefreshListViewDue.setAdapter(adapterDue);
		}else{
			adapterDue.setAssetsList(mAssetsListDue);
			adapterDue.notifyDataSetChanged();
		}
	}
	
	private void setInVoteData(){
		mAssetsListInVote = assetsCtrInVote.getAssets();
		if(mAssetsListInVote == null || mAssetsListInVote.size() == 0){
			setInVoteViewState(1);
			return;
		}
		setInVoteViewState(2);
		if(adapterInVote == null){
			adapterInVote = new AssetsDetailAdapter(this,mAssetsListInVote);	
			pullRefreshListViewInVote.setAdapter(adapterInVote);
		}else{
			adapterInVote.setAssetsList(mAssetsListInVote);
			adapterInVote.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onAPIDataFailure(ApiResponse result, String error, String tag) {
		if(!StringUtils.isEmptyString(error)){
			CustormToast.showToast(error);
		}else{
			CustormToast.showToast("请求异常，请重试!");
		}
		// After a failure the page shows its empty view, and its pull mode and refresh indicator
		// are reset just as after a success.
		if(StringUtils.isEqual(tag, "kMyDueAssetsRequestTag")){
			setDueViewState(1);
			setDueXListViewState();
		}else if(StringUtils.isEqual(tag,"kMyInVoteAssetsRequestTag")){
			setInVoteViewState(1);			
			setInVoteXListViewState();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AssetsDetailActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AssetsDetailActivity"); 
		MobclickAgent.onResume(this);
	}
	
	private void setTabState() {
		// The visible page gets the dark text color and an underline, and the other tab is dimmed
		// with its underline hidden.
		if (admPager.getCurrentItem() == 0) {
			tabInVote.setTextColor(getResources().getColor(R.color.text_gray_dark));
			tabDue.setTextColor(getResources().getColor(R.color.text_gray_light));
			tabDueLine.setVisibility(View.INVISIBLE);
			tabInVoteLine.setVisibility(View.VISIBLE);
		} else {
			tabDue.setTextColor(getResources().getColor(R.color.text_gray_dark));
			tabInVote.setTextColor(getResources().getColor(R.color.text_gray_light));
			tabDueLine.setVisibility(View.VISIBLE);
			tabInVoteLine.setVisibility(View.INVISIBLE);
		}
	}
		
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
	}
	
	@Override
	public void onPageSelected(int position) {
		// Both pages do the same thing: reload from page 1, then repaint the tabs.
		switch(position){
		case 0:
			loadData(1);
			setTabState();
			break;
		case 1:
			loadData(1);
			setTabState();
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabInVote:
			// The page changes only when the tapped tab is not already current; the change then
			// reaches onPageSelected, which reloads and repaints.
			if (admPager.getCurrentItem() == 1) {
				admPager.setCurrentItem(0);
			}
			break;
		case R.id.tabDue:
			if (admPager.getCurrentItem() == 0) {
				admPager.setCurrentItem(1);
			}
		}		
	}
	
}
