package com.valbevo.lemon.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

/**
 * Shows one web page. The title and URL come in the INTENT_TAG_WEBVIEW_* extras; with no title
 * the page's own title fills the header. Links open in place, and back steps through the page
 * history first.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	protected WebView webView;

	/**
	 * The title passed in; may be null.
	 */
	protected String title;

	private String url;

	private View listEmptyLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		title = getIntent().getStringExtra(Const.INTENT_TAG_WEBVIEW_TITLE);
		url = getIntent().getStringExtra(Const.INTENT_TAG_WEBVIEW_URL);
		initView();
		// Loaded after initView, so a subclass's WebViewClient already sees the first page.
		loadUrl();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		findViewById(R.id.backIvId).setOnClickListener(this);
		((TextView) findViewById(R.id.titleNameTvId)).setText(title);
		listEmptyLL = findViewById(R.id.listEmptyLLId);
		findViewById(R.id.list_empty_btn).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
				if (StringUtils.isEmptyString(title) && !StringUtils.isEmptyString(webView.getTitle())) {
					((TextView) findViewById(R.id.titleNameTvId)).setText(webView.getTitle());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * Offline, the empty panel with its retry button takes the page's place; otherwise the loading
	 * dialog shows until the page finishes.
	 */
	private void loadUrl() {
		if (!GlobalUtils.isNetworkAvailable()) {
			webView.setVisibility(View.GONE);
			listEmptyLL.setVisibility(View.VISIBLE);
			CustormToast.showToast(R.string.networt_exception);
		} else {
			webView.setVisibility(View.VISIBLE);
			listEmptyLL.setVisibility(View.GONE);
			dialog.show();
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_empty_btn:
			loadUrl();
			break;
		case R.id.backIvId:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
