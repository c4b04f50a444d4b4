/*
 * Shows one product's details and lets the user start a purchase. The Product passed in the intent
 * supplies the title. Each onResume and each pull-to-refresh asks ProductCtr for the detail by id.
 * ProductCtr is built with this activity as its ActivityListener, so results come back through
 * onAPIDataSuccess or onAPIDataFailure. A successful result replaces the local product and redraws
 * the title and fields. The buy button checks login, the new-user restriction and a bound bank
 * card, in that order. Tapping an asset row opens its value in a web view.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.ItemDescAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Item;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshScrollView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.HashMap;

/**
 * 理财详情页
 */
public class ProductDetailActivity extends BaseActivity implements ActivityListener,View.OnClickListener ,AdapterView.OnItemClickListener{

	/**
	 * Starts as the intent extra and is then replaced by every detail result from productCtr, so
	 * it can become null if a result is null.
	 */
	private Product product;
	private Button rstBtn;
	private TextView incomeTv, investTv, investDescTv, balanceTv, balanceDescTv;
	private ListView baiscDescLv, assetDescLv;
	private View assetDescTvId, listEmptyLLId;
	/**
	 * Built with this activity as its listener, so responses arrive through onAPIDataSuccess and
	 * onAPIDataFailure.
	 */
	private ProductCtr productCtr;
	private PullToRefreshScrollView pullRefreshScrollView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_layout);
		MobclickAgent.onEvent(this, "ENTRY_PRODUCT_DETAIL");
		// The sender must put the product under this exact key. Without it, product is null, the
		// title stays unset and the first request asks for id 0.
		product = (Product) getIntent().getSerializableExtra(
				"productDetial");
		productCtr = new ProductCtr(this);
		initTitle();
		// No request is sent here; onResume, which runs after onCreate, sends the first one.
		initView();
		
	}

	/**
	 * Safe to call again: onAPIDataSuccess repeats it to show the name from the fetched product.
	 */
	public void initTitle() {
		findViewById(R.id.backIvId).setOnClickListener(this);
		TextView titleName = (TextView) findViewById(R.id.titleNameTvId);
		if (product != null) {
			titleName.setText(product.getName());
		}
	}

	private void initView() {
		assetDescTvId = findViewById(R.id.assetDescTvId);
		incomeTv = (TextView) findViewById(R.id.incomeTvId);
		investTv = (TextView) findViewById(R.id.investTvId);
		investDescTv = (TextView) findViewById(R.id.investDescTvId);
		balanceDescTv = (TextView) findViewById(R.id.balanceDescTvId);
		balanceTv = (TextView) findViewById(R.id.balanceTvId);
		baiscDescLv = (ListView) findViewById(R.id.baiscDescLvId);
		assetDescLv = (ListView) findViewById(R.id.assetDescLvId);
		rstBtn = (Button) findViewById(R.id.rstBtnId);
		rstBtn.setOnClickListener(this);
		
		pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshSvId);
		// Pulling reloads the same product by id; onAPIDataSuccess or onAPIDataFailure ends the
		// refresh animation.
		pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		listEmptyLLId = findViewById(R.id.listEmptyLLId);
	}

	/**
	 * Called only from onAPIDataSuccess with a non-null product, so product is not checked here.
	 * Ended products get gray styling and an ended label. Open ones get red text, the remaining
	 * amount and the buy label.
	 */
	private void refreshView() {
		String expectedYearRate = product.getExpected_year_rate();
		if (product.isIs_complete()) {
			// The braceless if guards only the setText call. For "8.5%", "8.5" and "%" are passed
			// separately with scales 2.5f and 1.5f. An empty rate, or one without "%", leaves
			// incomeTv unchanged.
			if (!StringUtils.isEmptyString(expectedYearRate) && expectedYearRate.contains("%"))
			incomeTv.setText(GlobalUtils.registerSpannableString(expectedYearRate.replace("%", ""), "%",
					R.color.font_light_gray, R.color.font_light_gray,2.5f,1.5f));
			balanceTv.setText("");
			balanceDescTv.setText("融资结束");
			balanceDescTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.financing_img, 0, 0, 0);
			// Converts 5 dp to pixels; for example, density 2.0 gives 10 px between the icon and
			// the text.
			balanceDescTv.setCompoundDrawablePadding((int)(5*GlobalUtils.getDensity(this)));
			rstBtn.setTextColor(GlobalUtils.getColorById(R.color.white));
			rstBtn.setBackgroundResource(R.drawable.finance_gray);
			rstBtn.setText("已结束");
		} else {
			if (!StringUtils.isEmptyString(expectedYearRate) && expectedYearRate.contains("%"))
			incomeTv.setText(GlobalUtils.registerSpannableString(expectedYearRate.replace("%", ""), "%",
					R.color.font_red, R.color.font_red, 2.5f,1.5f));
			balanceTv.setText(GlobalUtils.registerSpannableString(product.getResidual_amount(),R.color.font_red,1.2f));
			// Clears the icon set by the ended branch, since the same view can change state
			// between refreshes.
			balanceDescTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			balanceDescTv.setText("剩余可投金额");
			rstBtn.setTextColor(GlobalUtils.getColorById(R.color.font_black));
			rstBtn.setBackgroundResource(R.drawable.finance_yellow);
			rstBtn.setText("立即抢购");
		}
		investDescTv.setText("投资期限");
		investTv.setText(GlobalUtils.registerSpannableString(product.getInvest_term(),R.color.font_red,1.2f));

		// A new adapter is created on every refresh, and GlobalUtils then sizes the list from its
		// children, since the list sits inside the scroll view.
		ItemDescAdapter itemDescAdapter = new ItemDescAdapter(this, product.getDetail_list(), 1);
		itemDescAdapter.setLeftTextColor(GlobalUtils.getColorById(R.color.font_dark_gray));
		baiscDescLv.setAdapter(itemDescAdapter);
		GlobalUtils.setListViewHeightBasedOnChildren(baiscDescLv, 0);

		// The heading is hidden when there are no asset items, else shown. The adapter is still
		// set, with the null or empty list.
		if (product.getBasic_desc() == null
				|| product.getBasic_desc().size() == 0) {
			assetDescTvId.setVisibility(View.GONE);
		} else {
			assetDescTvId.setVisibility(View.VISIBLE);
		}
		assetDescLv.setAdapter(new ItemDescAdapter(this, product.getBasic_desc(), 2));
		assetDescLv.setOnItemClickListener(this);
		GlobalUtils.setListViewHeightBasedOnChildren(assetDescLv, 0);
	}
	
	private void loadData(){
		//加载商品详情
		productCtr.sendGetProductDetailRequest(product == null?0:product.getId());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rstBtnId:
			// Missing or ended products ignore the tap. When IntentUtils.isNeedLogin returns true,
			// nothing further runs here.
			if (product != null && !product.isIs_complete()) {
				if (!IntentUtils.isNeedLogin(this)) {
					// The member is read from MemoryCache without a null check, so a passed login
					// check must mean a cached member exists.
					Member member = MemoryCache.getInstance().getCurrentMember();
					//如果不是新用户 并且产品购买类型为新用户
					if (member.getIsNewUser() == 0 
							&& StringUtils.isEqual(product.getBuy_type(), "1")) {
						CustormToast.showToast("抱歉，该产品为首次购买理财产品的用户专享！");
						return ;
					}
					
					// Buying needs at least one bound card; with none, the user is sent to the
					// add-card screen instead.
					if(member.getBind_bank_card() != null && member.getBind_bank_card().size() > 0){
						IntentUtils.entryBuy(ProductDetailActivity.this, product);
					}else {
						CustormToast.showToast("想要赚钱,先添加银行卡!");
						IntentUtils.entryBankCardAdd(ProductDetailActivity.this);
					}
				}
				
			}
			break;

		case R.id.backIvId:
			finish();
			break;
		}

	}
	
	/**
	 * Reads the current member and product with no null checks, so both must be set before this is
	 * called.
	 */
	private void umengCountEvent(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customerId", String.valueOf(MemoryCache.getInstance().getCurrentMemeberId()));
		map.put("customerName", MemoryCache.getInstance().getCurrentMember().getCustomer_name());
		map.put("productId", String.valueOf(product.getId()));
		map.put("productName", product.getName());
		MobclickAgent.onEvent(this, "goReservation", map);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductDetailActivity");
		MobclickAgent.onResume(this);
		// Reloads on every resume, including the first one after onCreate, so coming back to this
		// screen shows fresh figures.
		loadData();
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		if(StringUtils.isEqual(requestTag, "kProductDetailRequestTag")){
			// The fetched product replaces the local one, so later taps and requests use it.
			product = productCtr.getProduct();
			if (product == null) {
				// A null result shows the empty view and leaves the earlier fields as they were.
				listEmptyLLId.setVisibility(View.VISIBLE);
				pullRefreshScrollView.onRefreshComplete();
			} else {
				listEmptyLLId.setVisibility(View.GONE);
				initTitle();  //标题可能需要刷新
				refreshView();
				pullRefreshScrollView.onRefreshComplete();
			}
		}
		// The inherited dialog is dismissed for every tag, on success and failure alike.
		dialog.dismiss();
	}
	
	
	@Override
	public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
		
		if(StringUtils.isEqual(requestTag, "kProductDetailRequestTag")){
			pullRefreshScrollView.onRefreshComplete();
		}
		dialog.dismiss();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each asset row's Item value is the web view's target, with null passed as the second
		// argument.
		Item item = (Item) parent.getItemAtPosition(position);
		IntentUtils.entryWebView(this, null, item.getValue());
	}

}
