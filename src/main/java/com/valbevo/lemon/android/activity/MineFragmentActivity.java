/*
 * The "mine" tab: shows a member's total assets, yesterday's and total profit, balance and coupon
 * count from the cached Member, with entries to balance, asset detail, transaction records,
 * coupons, feedback and user info. On each resume, showLogin adds a login overlay for unregistered
 * users and removes it once they are registered. For registered users, commonLoadData asks
 * MemberCtr for fresh user info. A successful user-info response re-runs initView, which repaints
 * from the cache. Pull-to-refresh also calls commonLoadData, and both API callbacks end the
 * refresh animation.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.RedPointImageView;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshScrollView;
import com.valbevo.lemon.android.webservices.ApiResponse;

/***
 * 柠檬首页-个人中心
 */
public class MineFragmentActivity extends BaseFragmentActivity { 
	
	/**
	 * Implements ActivityListener so MemberCtr can report user-info results straight back to this
	 * fragment.
	 */
	public static class MineFragment extends BaseFragment implements View.OnClickListener, ActivityListener {

		private View mmMyBalance, assetsDetail, transactionRecords, myTicket;
		
		private TextView totalProfit, yesterdayProfit, totalAssets;
		
		/**
		 * Root of the tab, and also the parent the login overlay is added to and removed from.
		 */
		private FrameLayout mineRoot;	//Root布局
		
		private MemberCtr memberCtr;
		
		/**
		 * The cast assumes the fragment is hosted by MainBrowserActivity, whose red point is
		 * toggled from initView.
		 */
		private MainBrowserActivity context;
		
		/**
		 * Non-null exactly while the overlay is attached to mineRoot; showLogin relies on this to
		 * avoid adding it twice.
		 */
		private View makeMoneyView; //未登录状态
		
		private TextView balance;
		private ImageView isNewIv;
		private PullToRefreshScrollView pullRefreshScrollView;
		
		private RedPointImageView redPointImageView;
		
		/**
		 * 初始化布局View
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated with attachToRoot false, because the fragment framework attaches the
			// returned view itself.
			mineRoot = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mine_main, container, false);
			memberCtr = new MemberCtr(this);
			context = (MainBrowserActivity) getActivity();
			initView();
			return mineRoot;
		}
		
		@Override
		public void commonLoadData() {
			//用户已登陆
			if (MemoryCache.getInstance().isRegisterUser()) {
				memberCtr.sendUserInfoRequest();
			}
		}
		

		@Override
		public void onResume() {
			super.onResume();
			// showLogin returns false only on the resume that first adds the overlay, so the
			// figures are zeroed. On a later resume while still logged out it returns true, but
			// commonLoadData's own check sends nothing.
			if (showLogin()) {
				commonLoadData();
			} else {
				resetData();
			}
			MobclickAgent.onPageStart(MineFragmentActivity.class.getSimpleName());
		}
		
		/**
		 * Zeroes the shown figures and hides the title red point; the cached Member is left as it
		 * is.
		 */
		private void resetData() {
			totalAssets.setText("0.00");
			totalProfit.setText("0.00");
			yesterdayProfit.setText("0.00");
			balance.setText("0.00");
			redPointImageView.hideRedPoint();
		}
		
		/**
		 * Runs from onCreateView and again after each successful user-info response, so it reads
		 * the current cached member and rebinds all views and listeners each time.
		 */
		private void initView() {
			Member member = MemoryCache.getInstance().getCurrentMember();
			pullRefreshScrollView = (PullToRefreshScrollView) mineRoot.findViewById(R.id.refreshSvId);
			pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
				
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					commonLoadData();
				}
			});
			
			mineRoot.findViewById(R.id.titleLeftTvId).setVisibility(View.GONE);
			mineRoot.findViewById(R.id.titleRigthIv).setOnClickListener(this);
			((TextView)mineRoot.findViewById(R.id.titleNameTvId)).setText(R.string.me);
			redPointImageView = (RedPointImageView) mineRoot.findViewById(R.id.titleRigthIv);
			//判断版本号
			if (SharedPreferencesUtils.isFristVersionEntry() && GlobalUtils.checkoutVersion() && MemoryCache.getInstance().isRegisterUser()) {
				redPointImageView.showRedPoint();
			} else {
				redPointImageView.hideRedPoint();
			}
			
			assetsDetail = mineRoot.findViewById(R.id.mm_assets_detail);
			transactionRecords = mineRoot.findViewById(R.id.mm_transaction_records);
			myTicket = mineRoot.findViewById(R.id.mm_my_ticket);
			assetsDetail.setOnClickListener(this);
			transactionRecords.setOnClickListener(this);
			myTicket.setOnClickListener(this);
			
			isNewIv = (ImageView)mineRoot.findViewById(R.id.isNewIvId);
			totalAssets = (TextView) mineRoot.findViewById(R.id.totalAssets);
			totalProfit = (TextView) mineRoot.findViewById(R.id.assetRightTv);
			yesterdayProfit = (TextView) mineRoot.findViewById(R.id.assetLeftTv);
			balance = (TextView) mineRoot.findViewById(R.id.mineBalance);
			TextView bonusCountTv = (TextView) mineRoot.findViewById(R.id.bonusCountTvId);

			if (member != null) {
				totalAssets.setText(StringUtils.formatMoney(member.getTotal_money()));
				totalProfit.setText(StringUtils.formatMoney(member.getTotal_profit()));
				yesterdayProfit.setText(StringUtils.formatMoney(member.getYesterday_profit()));
				balance.setText(StringUtils.formatMoney(member.getCustomer_money()));
				//优惠券
				if (!StringUtils.isEmptyString(member.getBonusCount()) && !"0".equals(member.getBonusCount())) {
					bonusCountTv.setText(member.getBonusCount() + "张");
				} else {
					bonusCountTv.setText("");
				}
				//是否有新优惠券
				if (member.getIsNewBouns() == 1) {
					context.showRedPoint();
					isNewIv.setVisibility(View.VISIBLE);
				} else {
					context.hideRedPoint();
					isNewIv.setVisibility(View.GONE);
				}
			} else {
				context.hideRedPoint();
				isNewIv.setVisibility(View.GONE);
			}
			
			mineRoot.findViewById(R.id.feedbackLlId).setOnClickListener(this);
			mineRoot.findViewById(R.id.mmMyBalance).setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mmMyBalance: //我的余额
				gotoMyBalance();
				break;
			case R.id.mm_assets_detail: //资产明细
				IntentUtils.entryAssetsDetail(context);
				break;
				
			case R.id.mm_transaction_records: //交易记录
				IntentUtils.entryTranscationRecord(context);
				break;
				
			case R.id.mm_my_ticket: //我的优惠券
				MobclickAgent.onEvent(context, "CLICK_MY_COUPONS");
				// Opens coupons in read mode; the trailing 2 is the same value gotoMyBalance
				// passes.
				IntentUtils.entryMyCoupons(context, Const.MY_COUPONS_ACTION_READ, null, null, null, 2);
				break;
				
			case R.id.feedbackLlId: //意见反馈
				IntentUtils.entryFeedback(context);
				break;
			// This button exists only inside the login overlay inflated by showLogin.
			case R.id.startMakeMoneyBtn: //立即赚钱
				gotoLogin();
				break;
			case R.id.titleRigthIv: //用户个人信息
				gotoUserInfo();
				break;
			}
		}
		
		/**
		 * 我的余额
		 */
		private void gotoMyBalance() {
			IntentUtils.entryMyBalance(context, 2);
		}
		
		/**
		 * 进入用户个人信息页面
		 */
		private void gotoUserInfo() {
			if (!IntentUtils.isNeedLogin(context)) {
				IntentUtils.entryUserInfo(context);
			}
		}
		
		/**
		 * 逻辑:
		 * 如果未登陆 则显示登陆界面
		 * 否则 显示包含资产，交易记录及我的优惠券界面
		 * @return 返回是否加载数据
		 */
		private boolean showLogin() {
			// Defaults to true, so only the branch that adds a new overlay reports that data
			// should not be loaded.
			boolean isLoadData = true;
			//显示登陆界面
			if (!MemoryCache.getInstance().isRegisterUser()  && makeMoneyView == null) {
				makeMoneyView = LayoutInflater.from(context).inflate(R.layout.start_make_money, null);
				// The overlay covers the asset views inside the FrameLayout root.
				mineRoot.addView(makeMoneyView);
				// Giving the overlay root a listener makes it clickable, so taps on it hit
				// onClick's switch, which has no case for it, instead of reaching the views
				// underneath.
				makeMoneyView.findViewById(R.id.smmRoot).setOnClickListener(this);
				makeMoneyView.findViewById(R.id.startMakeMoneyBtn).setOnClickListener(this);
				isLoadData = false;
			} else if (MemoryCache.getInstance().isRegisterUser() && makeMoneyView != null) {
				mineRoot.removeView(makeMoneyView);
				makeMoneyView = null;
			}
			return isLoadData;
		}
		
		/**
		 * 去登陆
		 */
		private void gotoLogin() {
			IntentUtils.entryMobile(context);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(MineFragmentActivity.class.getSimpleName());
		}

		/**
		 * API请求成功回调
		 */
		@Override
		public void onAPIDataSuccess(String requestTag) {
			// Only the user-info response triggers a repaint; the refresh indicator is stopped for
			// every tag.
			if (StringUtils.isEqual(requestTag, "kUserInfoRequestTag")) {
				initView();
			}
			pullRefreshScrollView.onRefreshComplete();
		}

		/**
		 * API请求异常回调
		 */
		@Override
		public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
			if (StringUtils.isEqual(requestTag, "kUserInfoRequestTag")) {
				// The server's message is shown when there is one, otherwise a generic retry
				// prompt.
				if (!StringUtils.isEmptyString(error)) {
					CustormToast.showToast(error);
				} else {
					CustormToast.showToast("请求失败，请重试!");
				}
			}
			pullRefreshScrollView.onRefreshComplete();
		}
	}
}
