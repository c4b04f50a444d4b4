package com.valbevo.lemon.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.mode.Product;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JpushUtils {
	/**
	 * The custom prefix is swapped for this one so URL can extract host and query.
	 */
	public static final String kHTTPUrlPrefix = "http://";

	public static final String kUrlPrefix = "lemon99://";

	/**
	 * Returns the text after key by cutting key.length() characters, so url is expected to begin
	 * with key; e.g. "url=abc" with "url=" gives "abc". Null or empty inputs, or a url no longer
	 * than key, give null.
	 */
	private static String getParamsFromUrl(String url, String key) {
		String value = null;
		if (!StringUtils.isEmptyString(url) && !StringUtils.isEmptyString(key)
				&& url.length() > key.length()) {
			value = url.substring(key.length());
		}
		return value;
	}

	public static void goToFinanceURL(Context context, String url, int type) {
		if (!StringUtils.isEmptyString(url)) {
			int appRun = GlobalUtils.isAppRunning();
			// With 0, the main screen is started first with NEW_TASK|SINGLE_TOP, so the routed
			// screen opens above it.
			if (appRun == 0) {
				Intent i = new Intent(context, MainBrowserActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			}

			URL ul;
			if (url.startsWith(kUrlPrefix)) {
				String newUrl = url.replace(kUrlPrefix, kHTTPUrlPrefix);
				try {
					ul = new URL(newUrl);
				} catch (MalformedURLException e) {
					// A link that cannot be parsed is logged and dropped, after the main screen
					// may already have been started.
					e.printStackTrace();
					return;
				}
			} else {
				try {
					ul = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}
			}

			String host = ul.getHost();
			String query = ul.getQuery();

			if ("lemon_web".equals(host)) {
				String url2 = getUrlFromUrl(query);
				IntentUtils.entryWebView(context, null, url2, type);
			} else if ("lemon_web".equals(host)) {
				String url2 = getUrlFromUrl(query);
				IntentUtils.entryExternalBrowser(context, url2, type);
			} else if ("activity".equals(host)) {
				goActivity(query, context, type);
			}
		}
	}

	private static String getUrlFromUrl(String query) {
		String url = null;
		if (!StringUtils.isEmptyString(query)) {
			if (query.startsWith("url=")) {
				url = getParamsFromUrl(query, "url=");
				if (!StringUtils.isEmptyString(url)) {
					// The one-argument URLDecoder.decode uses the platform default charset.
					url = URLDecoder.decode(url);
				}
			}
		}
		return url;
	}

	private static void goActivity(String query, Context context, int type) {
		if (!StringUtils.isEmptyString(query)) {
			// Parameters are split on "&", and a later url= overrides an earlier one; with none,
			// url stays null and no page opens.
			String[] params = query.split("&");
			String url = null;
			for (int i = 0; i < params.length; i++) {
				if (params[i].startsWith("url=")) {
					url = getParamsFromUrl(params[i], "url=");
					if (url != null) {
						url = URLDecoder.decode(url);
					}
				} else if (params[i].startsWith("image=")) {

				}
			}
			IntentUtils.entryWebView(context, "活动", url, type);
		}
	}

	/**
	 * Jpush
	 * 
	 * @param text
	 */
	public static void goFromjpush(String text) {
		if (!StringUtils.isEmptyString(text)) {
			// The payload must be a JSON object with an "action" link. JSON and URL errors are
			// logged and dropped, and an unknown host just brings the app forward.
			JSONTokener jsonTokener = new JSONTokener(text);
			JSONObject jsonObject;
			String action;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				if (jsonObject.isNull("action")) {
					startApp();
				}
				action = jsonObject.getString("action");

				if (action.startsWith(kUrlPrefix)) {
					action = action.replace(kUrlPrefix, kHTTPUrlPrefix);
				}

				URL ul = new URL(action);
				String host = ul.getHost();
				String query = ul.getQuery();

				if ("activity".equals(host)) {
					goJpushActivity(query);
				} else if ("home".equals(host)) {
					goHome();
				} else if ("product".equals(host)) {
					goProduct();
				} else if ("product_detail".equals(host)) {
					goProductDetail(query);
				} else if ("notice".equals(host)) {
					goNotice();
				} else if ("coupon".equals(host)) {
					goCoupon();
				} else if ("balance".equals(host)) {
					goBalance();
				} else {
					startApp();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动应用
	 */
	private static void startApp() {
		int type = GlobalUtils.isAppRunning();
		// Resumes the app unless isAppRunning() returns 2.
		if (type != 2) {
			GlobalUtils.resumeApp();
		}
	}

	/**
	 * 跳转jpush WebView
	 * 
	 * @param query
	 */
	private static void goJpushActivity(String query) {
		// Takes everything after "url=" as the link, without URL decoding.
		final String href = getParams(query, "url=");
		if (!StringUtils.isEmptyString(href)) {
			final int appRun = GlobalUtils.isAppRunning();
			if (appRun == 2) {
				// Passes isAppRunning() as the type, which is 2 here, so entryWebView adds no
				// FLAG_ACTIVITY_NEW_TASK.
				IntentUtils.entryWebView(GlobalUtils.activity, "活动", href,
						GlobalUtils.isAppRunning());
			} else {
				if (appRun == 0) {
					GlobalUtils.resumeApp();
				}
				// new Handler() binds to the calling thread's Looper. The delay lets a resumed app
				// come forward, and both GlobalUtils.activity and isAppRunning() are read again
				// when the runnable fires.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						IntentUtils.entryWebView(GlobalUtils.activity, "活动",
								href, GlobalUtils.isAppRunning());
					}
				}, 2000);
			}
		}
	}

	/**
	 * 跳转jpush home
	 */
	private static void goHome() {
		int appRun = GlobalUtils.isAppRunning();
		if (appRun != 2) {
			GlobalUtils.resumeApp();
		}
	}

	/**
	 * 跳转jpush 产品
	 */
	private static void goProduct() {
		int appRun = GlobalUtils.isAppRunning();
		if (appRun != 2) {
			GlobalUtils.resumeApp();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					GlobalUtils.refreshTab(1);
				}
			}, 2000);
		} else {
			GlobalUtils.refreshTab(1);
		}
	}

	/**
	 * 跳转jpush 产品详情
	 * 
	 * @param query
	 */
	private static void goProductDetail(String query) {
		String id = getParams(query, "id=");
		if (!StringUtils.isEmptyString(id)) {
			final Product product = new Product();
			// Only the text before the first "&" is parsed, and it must be numeric; e.g.
			// "id=15&from=x" gives 15.
			product.setId(Integer.parseInt(id.split("&")[0]));
			final int appRun = GlobalUtils.isAppRunning();
			if (appRun == 2) {
				IntentUtils.entryProductDetail(GlobalUtils.activity, product,
						appRun);
			} else {
				if (appRun == 0) {
					GlobalUtils.resumeApp();
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						GlobalUtils.refreshTab(1);
						// The two-argument overload uses type 2, so no new-task flag is added
						// after the delay.
						IntentUtils.entryProductDetail(GlobalUtils.activity,
								product);
					}
				}, 2000);
			}
		}
	}

	/**
	 * 跳转jpush 消息首页
	 */
	private static void goNotice() {
		final int appRun = GlobalUtils.isAppRunning();
		if (appRun == 2) {
			IntentUtils.entryTidings(GlobalUtils.activity, appRun);
		} else {
			if (appRun == 0) {
				GlobalUtils.resumeApp();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// appRun is the value captured before the delay; e.g. a captured 1 makes
					// entryTidings add FLAG_ACTIVITY_NEW_TASK, while 0 adds none.
					IntentUtils.entryTidings(GlobalUtils.activity, appRun);
					GlobalUtils.refreshTab(0);
				}
			}, 2000);
		}
	}

	/**
	 * 跳转jpush 优惠券首页
	 */
	private static void goCoupon() {
		final int appRun = GlobalUtils.isAppRunning();
		if (appRun == 2) {
			// The read action makes entryMyCoupons use a plain start with no request code.
			IntentUtils.entryMyCoupons(GlobalUtils.activity,
					Const.MY_COUPONS_ACTION_READ, null, null, null, appRun);
		} else {
			if (appRun == 0) {
				GlobalUtils.resumeApp();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					IntentUtils.entryMyCoupons(GlobalUtils.activity,
							Const.MY_COUPONS_ACTION_READ, null, null, null, appRun);
					GlobalUtils.refreshTab(3);
				}
			}, 2000);
		}
	}

	/**
	 * 跳转jpush 余额首页
	 */
	private static void goBalance() {
		final int appRun = GlobalUtils.isAppRunning();
		if (appRun == 2) {
			IntentUtils.entryMyBalance(GlobalUtils.activity, appRun);
		} else {
			if (appRun == 0) {
				GlobalUtils.resumeApp();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					IntentUtils.entryMyBalance(GlobalUtils.activity, appRun);
					GlobalUtils.refreshTab(3);
				}
			}, 2000);
		}
	}

	private static String getParams(String params, String key) {
		// An empty query gives "" rather than null; otherwise the result of getParamsFromUrl,
		// which can be null.
		return StringUtils.isEmptyString(params) ? "" : getParamsFromUrl(
				params, key);
	}
}
