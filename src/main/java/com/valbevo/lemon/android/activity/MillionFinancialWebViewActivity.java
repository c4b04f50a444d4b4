/*
 * Shows a product's web page in a WebView, using the serialized MillionFinancial passed in the
 * intent for the title, start URL and product id. Links open inside the same WebView, and the back
 * key and back icon walk its history before the screen closes. When there is no network, a panel
 * with a refresh button replaces the WebView. A reservation button, shown only on the first page
 * of the history, sends a reservation request through ProductCtr. The outcome comes back through
 * the ActivityListener callbacks at the end.
 */
package com.valbevo.lemon.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.MillionFinancial;
import com.valbevo.lemon.android.service.ProductCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.lang.reflect.Field;

/**
 * 乐柠亿理财product详情页面(webView)
 */
public class MillionFinancialWebViewActivity extends BaseActivity implements
		View.OnClickListener, ActivityListener {

	/**
	 * Holds the product page; its history decides both the back behaviour and whether the
	 * reservation button is visible.
	 */
	private WebView webView;

	/**
	 * Dereferenced without a null check in initTitle and initView, so the intent must carry this
	 * extra.
	 */
	private MillionFinancial millionFinancial;

	/**
	 * Start URL, kept so the refresh button reloads the product page itself rather than whatever
	 * page was open last.
	 */
	private String url;

	/**
	 * Panel shown instead of the WebView when loadUrl finds no network.
	 */
	private View listEmptyLL;

	private TextView listEmptyTextTv, refreshTv, titleNameTv;

	/**
	 * Reservation button; onPageFinished toggles its visibility on every page load.
	 */
	private View mfwvAppointment;

	private ProductCtr productCtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.million_financial_web_view);
		// Must be read before initTitle and initView, because both use millionFinancial.
		millionFinancial = (MillionFinancial) getIntent().getSerializableExtra("MillionFinancial");
		String shareKey = getIntent().getStringExtra("shareKey");
		// The analytics event is logged only when the caller passed a non-empty shareKey.
		if (!StringUtils.isEmptyString(shareKey)) {
			MobclickAgent.onEvent(this, shareKey);
		}
		productCtr = new ProductCtr(this);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		findViewById(R.id.backIvId).setOnClickListener(this);
		titleNameTv = (TextView) findViewById(R.id.titleNameTvId);
		titleNameTv.setText(millionFinancial.getName());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		listEmptyLL = findViewById(R.id.listEmptyLLId);
		listEmptyTextTv = (TextView) listEmptyLL.findViewById(R.id.list_empty_text);
		listEmptyTextTv.setText("您还有没预约产品，赶紧去挑选吧"); 
		refreshTv = (TextView) listEmptyLL.findViewById(R.id.list_empty_btn);
		refreshTv.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 开启js
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不进行缓存
		// 缩放操作
		webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setSupportZoom(true); // 支持缩放
		//开启DOM storage
		webSettings.setDomStorageEnabled(true);
		// setDisplayZoomControls exists only from API 11, so older builds hide the zoom buttons
		// through reflection instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false); // 隐藏webview缩放按钮
		} else {
			setZoomControlGone(webView);
		}

		// url is stored before loadUrl, which reads the field rather than taking a parameter.
		url = millionFinancial.getUrl();
		loadUrl();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the loading dialog that loadUrl opened.
				dialog.dismiss();
				// canGoBack is true once the user has left the product page. The page's own title
				// is then shown unless it is empty or contains "99lemon", and the button is
				// hidden. Back on the first page, the product name and the button are restored.
				if (webView.canGoBack()) {
					if (!StringUtils.isEmptyString(webView.getTitle()) && webView.getTitle().indexOf("99lemon") < 0) {
						//设置标题
						titleNameTv.setText(webView.getTitle());
					}
					mfwvAppointment.setVisibility(View.GONE);
				} else {
					titleNameTv.setText(millionFinancial.getName());
					mfwvAppointment.setVisibility(View.VISIBLE);
				}
			}

			// 在当前WebView中打开网页中的链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning true after loading the URL here keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		mfwvAppointment = findViewById(R.id.mfwvAppointment);
		mfwvAppointment.setOnClickListener(this);
	}

	/**
	 * 解决webView放大缩小控件不消失的bug
	 * 
	 * @param webView
	 */
	public void setZoomControlGone(View webView) {
		Class classType;
		Field field;

		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

			try {
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offline, the WebView is hidden, the panel shows the network error with its refresh button,
	 * and a toast is shown. Online, the panel is hidden, the loading dialog opens and url is
	 * loaded; onPageFinished later dismisses the dialog.
	 */
	protected void loadUrl() {
		if (!GlobalUtils.isNetworkAvailable()) {
			// 如果无网络状态
			webView.setVisibility(View.GONE);
			listEmptyLL.setVisibility(View.VISIBLE);
			refreshTv.setVisibility(View.VISIBLE);
			listEmptyTextTv.setText(R.string.networt_exception);
			dialog.dismiss();
			CustormToast.showToast("暂无网络连接，请检查您的网络设置");
		} else {
			//显示 loading 动画
			webView.setVisibility(View.VISIBLE);
			listEmptyLL.setVisibility(View.GONE);
			dialog.show();
			webView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key first steps back through WebView history; only on the first page does it
		// reach super and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// back
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_empty_btn:
			// Retry from the offline panel re-runs the same network check.
			loadUrl();
			break;
		case R.id.backIvId:
			// The back icon mirrors the back key: history first, then finish.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.mfwvAppointment:
			// The request is sent only when isNeedLogin returns false; the dialog opened here is
			// dismissed in onAPIDataSuccess.
			if (!IntentUtils.isNeedLogin(this)) {
				dialog.show();
				MobclickAgent.onEvent(this, "CLICK_RESERVATION");
				productCtr.sendReservationRequest(millionFinancial.getId());
			}
			break;
		case R.id.titleLeftTvId:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MillionFinancialWebViewActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MillionFinancialWebViewActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onAPIDataSuccess(String requestTag) {
		// Only the reservation tag triggers the success toast and event, but the dialog is
		// dismissed for any tag.
		if (StringUtils.isEqual(requestTag, "kResevationRequestTag")) {
			CustormToast.showCustomToast("恭喜! 预约成功", "我们将尽快与您联系");
			MobclickAgent.onEvent(this, "RESERVATION_SUCCESS");
		}
		dialog.dismiss();
	}

	@Override
	public void onAPIDataFailure(ApiResponse result, String error,
			String requestTag) {
		// Every failure, whatever its tag, goes to showError with the error text.
		showError(error);
	}

}
