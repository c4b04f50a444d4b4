/*
 * Hosts the home screen fragment, which shows a recommended product card, a banner gallery with a
 * dot indicator, and a one-time system notice. When the view is created, HomeFragment builds a
 * ProductCtr with itself as the listener and requests the recommend data. Pull-to-refresh and the
 * empty-state button repeat that same request. A success with the recommend tag reads HomeMode
 * from the controller and fills the card, the banners and the notice. A failure while offline with
 * no earlier data switches to the empty state. Clicks lead to the product detail, the message
 * center, adding a bank card, or buying.
 */
package com.valbevo.lemon.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.BarberGalleryAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Advertise;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.HomeMode;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.mode.Tiding;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.JpushUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.SystemNotificationPop;
import com.valbevo.lemon.android.views.BarberGallery;
import com.valbevo.lemon.android.views.RedPointImageView;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshScrollView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.List;

/**
 * Android recreates fragments by reflection, so the fragment is declared as a public static nested
 * class.
 */
public class HomeFragmentActivity extends BaseFragmentActivity {

	/**
	 * Acts as the request listener, the click handler for the title icon, product card, buy button
	 * and refresh button, and the item-click handler for the banner gallery.
	 */
	public static class HomeFragment extends BaseFragment implements ActivityListener, OnClickListener, OnItemClickListener{

		private PullToRefreshScrollView pullRefreshScrollView;
		private BarberGallery headerGallery;
		private LinearLayout indicatorLL;
		
		private ProductCtr productCtr;
		private Context context;
		
		/**
		 * Index of the indicator dot currently highlighted. initActivity resets it to 0, and
		 * changePointView advances it.
		 */
		private int positon;
		private RedPointImageView tidingIv;
		
		private TextView incomeTv, deadlineTv, rateTv, yieldTv, sellingPointTv;
		
		private View newUserType;

		private Button reservationBtn;
		private View listEmptyLL;
		private TextView listEmptyTextTv;
		private TextView refreshTv;
		/**
		 * Product last shown on the card. It stays null until the first successful load, so both
		 * click handlers check it.
		 */
		private Product recommendProduct;
		private TextView productNameTv;
		
		/**
		 * Root of the inflated layout. Every view lookup goes through it, so initTitle and
		 * initView must run after inflation.
		 */
		private View view;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			context = getActivity();
			
			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			view = LayoutInflater.from(context).inflate(R.layout.main_layout, container, false);
			
			// productCtr must exist before commonLoadData runs, because that method skips the
			// request while the field is null.
			productCtr = new ProductCtr(this);
			
			initTitle();
			initView();
			// This first load is answered asynchronously through onAPIDataSuccess or
			// onAPIDataFailure.
			commonLoadData();
			return view;
		}
		
		/**
		 * 初始化标题
		 */
		private void initTitle() {
			view.findViewById(R.id.titleLeftTvId).setVisibility(View.GONE);
			tidingIv = (RedPointImageView)view.findViewById(R.id.titleRigthIv);
			tidingIv.setOnClickListener(this);
			// onResume decides whether this icon shows its red point.
			tidingIv.setImageResource(R.drawable.message_img);
		}

		private void initView() {
			pullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refreshSvId);
			pullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// A pull repeats the same recommend request, and onRefreshComplete in the
					// callbacks stops the pull indicator.
					commonLoadData();
				}
			});
			
			view.findViewById(R.id.recommendProductRlId).setOnClickListener(this);
			newUserType = view.findViewById(R.id.newUserType);
			productNameTv = (TextView)view.findViewById(R.id.productNameTvId);
			incomeTv = (TextView)view.findViewById(R.id.incomeTvId);
			sellingPointTv = (TextView)view.findViewById(R.id.sellingPointTvId);
			deadlineTv = (TextView)view.findViewById(R.id.deadlineTvId);
			rateTv = (TextView)view.findViewById(R.id.rateTvId);
			yieldTv = (TextView)view.findViewById(R.id.yieldTvId);
			
			reservationBtn = (Button)view.findViewById(R.id.reservationBtnId);
			reservationBtn.setOnClickListener(this);
			
			listEmptyLL = view.findViewById(R.id.listEmptyLLId);
			listEmptyTextTv = (TextView)listEmptyLL.findViewById(R.id.list_empty_text);
			// onAPIDataFailure replaces this text with the network-error message when the empty
			// state appears offline.
			listEmptyTextTv.setText("您还有没预约产品，赶紧去挑选吧");
			
			refreshTv = (TextView)listEmptyLL.findViewById(R.id.list_empty_btn);
			refreshTv.setOnClickListener(this);
		}
		
		/**
		 * 初始化活动
		 * 
		 * @param list
		 */
		private void initActivity(final List<Advertise> list) {
			// A null or empty banner list leaves the gallery and its indicator as they were.
			if (list == null || list.size() == 0) {
				return;
			} 

			headerGallery = (BarberGallery)view.findViewById(R.id.headerGallery);
			headerGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
					// The gallery position is folded into the banner count. For example, with 3
					// banners position 7 highlights dot 1.
					changePointView(position % list.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			headerGallery.setOnItemClickListener(this);
			
			indicatorLL = (LinearLayout)view.findViewById(R.id.indicatorLLId);
			// Old dots are removed first so that a refresh does not add a second set.
			indicatorLL.removeAllViews();
			float density = GlobalUtils.getDensity(context);
			for (int i = 0; i < list.size(); i++) {
				ImageView pointView = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// A 10 dp left margin converted to pixels. For example, a density of 2.0 gives 20
				// px.
				layoutParams.setMargins((int)(density * 10), 0, 0, 0);
				pointView.setLayoutParams(layoutParams);
				// The first dot starts highlighted, matching positon being reset to 0 below.
				if (i == 0) {
					pointView.setBackgroundResource(R.drawable.indicator_point_pressed);
				} else {
					pointView.setBackgroundResource(R.drawable.indicator_point_normal);
				}

				indicatorLL.addView(pointView);
			}
			positon = 0;
			
			BarberGalleryAdapter adapter = new BarberGalleryAdapter(context, list, headerGallery);
			headerGallery.setAdapter(adapter);
		}
		
		/**
		 * 初始化推荐产品
		 * 
		 * @param product
		 */
		private void initRecommendProduct(Product product) {
			recommendProduct = product;
			productNameTv.setText(product.getName());
			// A buy_type of "1" shows the newUserType marker, and any other value hides it.
			if (StringUtils.isEqual(product.getBuy_type(), "1")) {
				newUserType.setVisibility(View.VISIBLE);
			} else {
				newUserType.setVisibility(View.GONE);
			}
			
			String expectedYearRate = product.getExpected_year_rate();
			// A rate such as "8.5%" is split into "8.5" and "%". An empty rate or one without a
			// percent sign shows "0.00".
			if (!StringUtils.isEmptyString(expectedYearRate) && expectedYearRate.contains("%")) {
				incomeTv.setText(GlobalUtils.registerSpannableString(
						expectedYearRate.replace("%", ""), "%", R.color.font_red, R.color.font_red,
						4.0F, 2.0F));
			} else {
				incomeTv.setText(GlobalUtils.registerSpannableString(
						"0.00", "%", R.color.font_red, R.color.font_red,
						4.0F, 2.0F));
			}
			
			if (StringUtils.isEmptyString(product.getSelling_point())) {
				sellingPointTv.setVisibility(View.GONE);
			} else {
				sellingPointTv.setVisibility(View.VISIBLE);
				sellingPointTv.setText(product.getSelling_point());
			}
			
			// Needs at least three entries: index 0 is shown with 天, 1 with 元 and 2 with 人. With
			// fewer, the three texts keep their previous values.
			if (product.getList() != null && product.getList().size() >= 3) {
				deadlineTv.setText(GlobalUtils.registerSpannableString(product.getList().get(0).getValue(), "天", R.color.font_red, R.color.font_light_gray,
						1.0F, 1.0F));
				rateTv.setText(GlobalUtils.registerSpannableString(product.getList().get(1).getValue(), "元", R.color.font_red, R.color.font_light_gray,
						1.0F, 1.0F));
				yieldTv.setText(GlobalUtils.registerSpannableString(product.getList().get(2).getValue(), "人", R.color.font_red, R.color.font_light_gray,
						1.0F, 1.0F));
			}
			
			// A completed product gets a gray, unclickable button, and onClick also checks
			// isIs_complete before buying.
			if (product.isIs_complete()) {
				reservationBtn.setText("已结束");
				reservationBtn.setTextColor(GlobalUtils.getColorById(R.color.white));
				reservationBtn.setBackgroundResource(R.drawable.finance_gray);
				reservationBtn.setClickable(false);
			} else {
				reservationBtn.setBackgroundResource(R.drawable.finance_yellow);
				reservationBtn.setTextColor(GlobalUtils.getColorById(R.color.font_black));
				reservationBtn.setText("立即抢购");
				reservationBtn.setClickable(true);
			}
		}
		
		@Override
		public void commonLoadData() {
			// Guards the case where the data load is triggered before onCreateView has created the
			// controller.
			if (productCtr != null) {
				productCtr.sendGetRecommendRequest();
			}
		}
		
		/**
		 * 改变广告指示图标集
		 * 
		 * @param cur
		 */
		private void changePointView(int cur) {
			// Looks up the old dot from positon and the new dot from cur. If either is missing,
			// nothing changes and positon keeps its value.
			View view = indicatorLL.getChildAt(positon);
			View curView = indicatorLL.getChildAt(cur);

			if (view != null && curView != null) {
				ImageView pointView = (ImageView) view;
				ImageView curPointView = (ImageView) curView;
				pointView.setBackgroundResource(R.drawable.indicator_point_normal);
				curPointView.setBackgroundResource(R.drawable.indicator_point_pressed);
				positon = cur;
			}
		}
		
		@Override
		public void onAPIDataSuccess(String requestTag) {
			if (StringUtils.isEqual(requestTag, "kRecommendProductRequestTag")) {
				HomeMode home = productCtr.getHome();
				// Each part of HomeMode is applied independently, and a null part leaves its views
				// unchanged.
				if (home.getProduct() != null) {
					initRecommendProduct(home.getProduct());
				}
				
				if (home.getBanner() != null) {
					initActivity(home.getBanner());
				}
				
				if (home.getNotice() != null) {
					Tiding tiding = home.getNotice();
					int noticeId = SharedPreferencesUtils.getNoticeId();
					// The notice is shown only when its id differs from the stored one. The id is
					// saved first, so each notice pops up once.
					if (null != tiding && noticeId != tiding.getId()) {
						SharedPreferencesUtils.setNoticeId(tiding.getId());
						new SystemNotificationPop(context, tiding.getTitle(), "", tiding.getContent()).show();
					}
				}
				
				// Success restores the content and hides any empty state left by an earlier
				// offline failure.
				pullRefreshScrollView.setVisibility(View.VISIBLE);
				listEmptyLL.setVisibility(View.GONE);
			}
			
			// Stops the pull indicator for any tag, not only the recommend request.
			pullRefreshScrollView.onRefreshComplete();
		}
		
		@Override
		public void onAPIDataFailure(ApiResponse result, String error,
                                     String requestTag) {
			// The error is shown for every tag, before the tag check.
			showError(error);
			if (StringUtils.isEqual(requestTag, "kRecommendProductRequestTag")) {
				pullRefreshScrollView.onRefreshComplete();
				// The empty state appears only when the device is offline and no home data has
				// been loaded yet. Otherwise the earlier content stays visible.
				if (!GlobalUtils.isNetworkAvailable() && productCtr.getHome() == null) {
					pullRefreshScrollView.setVisibility(View.GONE);
					listEmptyLL.setVisibility(View.VISIBLE);
					refreshTv.setVisibility(View.VISIBLE);
					listEmptyTextTv.setText(R.string.networt_exception);
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.list_empty_btn:
				commonLoadData();
				break;
			case R.id.recommendProductRlId:
				if (recommendProduct != null) {
					IntentUtils.entryProductDetail(context, recommendProduct);
					MobclickAgent.onEvent(context, "CLICK_RECOMMEND_PRODUCT");
				}
				break;
			case R.id.titleRigthIv:
				IntentUtils.entryTidings(context, 2);
				MobclickAgent.onEvent(context, "CLICK_TIDING_CENTER");
				break;
			case R.id.reservationBtnId:
	    		// Buying requires a loaded product that is not completed and a user who does not
	    		// need to log in.
	    		if (recommendProduct != null && !recommendProduct.isIs_complete() && !IntentUtils.isNeedLogin(context)) {
	    			Member member = MemoryCache.getInstance().getCurrentMember();
	    			// A member with no bound bank card is sent to add one, and otherwise goes
	    			// straight to the purchase screen.
	    			if (member.getBind_bank_card() == null || member.getBind_bank_card().size() <= 0) {
	    				CustormToast.showToast("想要赚钱,先添加银行卡!");
	    				IntentUtils.entryBankCardAdd(context);
	    			} else {
	    				IntentUtils.entryBuy(context, recommendProduct);
	    			}
	    		}
	    		break;
			}
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			// The item's view class decides its type: a FrameLayout item is treated as an
			// Advertise banner, and a RelativeLayout item as a Product.
			if(view instanceof FrameLayout) {
				Advertise advertise = (Advertise) parent.getItemAtPosition(position);
				// The analytics event name carries the banner title, so each banner is counted
				// separately.
				MobclickAgent.onEvent(context, "CLICK_BANNER_" + advertise.getTitle());
				JpushUtils.goToFinanceURL(context, advertise.getBanner_href(), 1);
					} 
			 else if(view instanceof RelativeLayout) {
				Product product = (Product) parent.getItemAtPosition(position);
						IntentUtils.entryProductDetail(context, product);	
				}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("HomeFragmentActivity"); //统计页面
			
			ConfigInfo configInfo = MemoryCache.getInstance().getConfigInfo();
			// Checked on every resume, so returning from the message center updates the red point
			// from the cached config.
			if (configInfo != null && configInfo.getIsNewNotice() != 0) {
				tidingIv.showRedPoint();
			} else {
				tidingIv.hideRedPoint();
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("HomeFragmentActivity"); //统计页面
		}
		
		
	}
}
