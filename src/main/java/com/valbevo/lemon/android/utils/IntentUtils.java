/*
 * Static helpers that open the app's screens by building explicit Intents, adding extras and
 * starting them. Screens that report back are started with startActivityForResult and a request
 * code, so the calling Activity's onActivityResult can react. Many helpers take an int type, and
 * the NEW_TASK flag is added only for the value each one checks. Android needs that flag when
 * starting from a non-Activity context. entryController and logout react to server status codes
 * through the shared GlobalUtils.activity, and MemoryCache supplies the login state and stored
 * mobile number.
 */
package com.valbevo.lemon.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valbevo.lemon.android.activity.AboutActivity;
import com.valbevo.lemon.android.activity.AccountBalanceActivity;
import com.valbevo.lemon.android.activity.AssetsDetailActivity;
import com.valbevo.lemon.android.activity.BalanceDetailActivity;
import com.valbevo.lemon.android.activity.BankCardAddActivity;
import com.valbevo.lemon.android.activity.BankCardBindActivity;
import com.valbevo.lemon.android.activity.BuyActivity;
import com.valbevo.lemon.android.activity.CreateGesturePasswordActivity;
import com.valbevo.lemon.android.activity.CustomServiceActivity;
import com.valbevo.lemon.android.activity.FeedbackActivity;
import com.valbevo.lemon.android.activity.InvateFriendsWebViewActivity;
import com.valbevo.lemon.android.activity.LoginActivity;
import com.valbevo.lemon.android.activity.MainBrowserActivity;
import com.valbevo.lemon.android.activity.MillionFinancialWebViewActivity;
import com.valbevo.lemon.android.activity.MobileActivity;
import com.valbevo.lemon.android.activity.ModifyGesturePasswordActivity;
import com.valbevo.lemon.android.activity.ModifyPasswrodActivity;
import com.valbevo.lemon.android.activity.ModifyPhoneActivity;
import com.valbevo.lemon.android.activity.MyBankCardActivity;
import com.valbevo.lemon.android.activity.MyCouponsActivity;
import com.valbevo.lemon.android.activity.PersonInfoActivity;
import com.valbevo.lemon.android.activity.ProductDetailActivity;
import com.valbevo.lemon.android.activity.PurchasedAssetDetailActivity;
import com.valbevo.lemon.android.activity.RegisterMobileActivity;
import com.valbevo.lemon.android.activity.ResetMobileActivity;
import com.valbevo.lemon.android.activity.RetrieveActivity;
import com.valbevo.lemon.android.activity.RetrieveTradeStep1Activity;
import com.valbevo.lemon.android.activity.RetrieveTradeStep2Activity;
import com.valbevo.lemon.android.activity.TidingListActivity;
import com.valbevo.lemon.android.activity.TradePasswrodActivity;
import com.valbevo.lemon.android.activity.TranscationDetailActivity;
import com.valbevo.lemon.android.activity.TranscationRecordActivity;
import com.valbevo.lemon.android.activity.UnlockGesturePasswordActivity;
import com.valbevo.lemon.android.activity.UserInfoActivity;
import com.valbevo.lemon.android.activity.WebViewActivity;
import com.valbevo.lemon.android.activity.WithdrawCashActivity;
import com.valbevo.lemon.android.mode.Asset;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.Coupon;
import com.valbevo.lemon.android.mode.FinanceAppShare;
import com.valbevo.lemon.android.mode.MillionFinancial;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.mode.Product;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.wxapi.WXEntryActivity;

public class IntentUtils {

	/**
	 * 进入webview，显示html页面
	 * 
	 * @param title
	 * @param url
	 */
	public static void entryWebView(Context context, String title, String url) {
		// Delegates with type 0, so no FLAG_ACTIVITY_NEW_TASK is added and the context must be
		// able to start activities on its own.
		entryWebView(context, title, url, 0);
	}

	/**
	 * Opens the in-app web page screen with title and url as extras; type 1 adds
	 * FLAG_ACTIVITY_NEW_TASK and any other value, e.g. 0 or 2, adds nothing.
	 */
	public static void entryWebView(Context context, String title, String url,
			int type) {
		// An empty url starts nothing and reports nothing, so callers cannot tell that no screen
		// opened.
		if (!StringUtils.isEmptyString(url)) {
			Intent intent = new Intent(context, WebViewActivity.class);
			if (type == 1) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(Const.INTENT_TAG_WEBVIEW_TITLE, title);
			intent.putExtra(Const.INTENT_TAG_WEBVIEW_URL, url);
			context.startActivity(intent);
		}
	}

	/**
	 * Hands the url to whatever app handles ACTION_VIEW; here the new-task trigger is type 2, not
	 * 1, so passing 1 adds no flag.
	 */
	public static void entryExternalBrowser(Context context, String url,
			int type) {
		if (!StringUtils.isEmptyString(url)) {
			Intent intent = new Intent();
			if (type == 2) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setAction(Intent.ACTION_VIEW);
			// Uri.parse does not validate; if no installed app handles the scheme, startActivity
			// throws ActivityNotFoundException.
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		}
	}

	/**
	 * 回到主界面，清除其上的activity
	 * 
	 * @param context
	 */
	public static void entryMainActivity(Context context) {
		Intent intent = new Intent(context, MainBrowserActivity.class);
		// With CLEAR_TOP, if the main screen is already in the back stack, every activity above it
		// is finished, so Back cannot return to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Returns true, after launching the mobile-number screen, when MemoryCache says the user is
	 * not registered; callers should then stop the action that needed a login. Only an Activity
	 * context can request a result (request code 0); other contexts get a plain start.
	 */
	public static boolean isNeedLogin(Context context) {
		boolean b = false;
		if (!MemoryCache.getInstance().isRegisterUser()) {
			Intent intent = new Intent(context, MobileActivity.class);
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				activity.startActivityForResult(intent, 0);
			} else {
				context.startActivity(intent);
			}
			b = true;
		}
		return b;
	}

	/**
	 * @param context
	 * @param rsquestCode
	 * @param mobile
	 */
	public static void entryLoginMobile(Activity context, int rsquestCode,
			String mobile) {
		Intent intent = new Intent(context, LoginActivity.class);
		// The "mobile" extra key must match the key the target screen reads.
		intent.putExtra("mobile", mobile);
		context.startActivityForResult(intent, rsquestCode);
	}

	/**
	 * @param context
	 */
	public static void entryMobile(Activity context) {
		Intent mobileIntent = new Intent(context, MobileActivity.class);
		// Const.LOGIN_CODE lets the caller tell this result apart in onActivityResult.
		context.startActivityForResult(mobileIntent, Const.LOGIN_CODE);
	}

	/**
	 * @param context
	 * @param rsquestCode
	 * @param mobile
	 */
	public static void entryRegisterMobile(Activity context, int rsquestCode,
			String mobile) {
		Intent mobileIntent = new Intent(context, RegisterMobileActivity.class);
		mobileIntent.putExtra("mobile", mobile);
		context.startActivityForResult(mobileIntent, rsquestCode);
	}

	public static void entryModifyPwd(Context context) {
		Intent intent = new Intent(context, ModifyPasswrodActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param mobile
	 */
	public static void entryRetrieve(Activity context, String mobile) {
		Intent mobileIntent = new Intent(context, RetrieveActivity.class);
		mobileIntent.putExtra("mobile", mobile);
		// Uses the literal request code 130, so the caller's onActivityResult must compare against
		// 130 rather than a Const value.
		context.startActivityForResult(mobileIntent, 130);
	}

	/**
	 * @param context
	 * @param mobile
	 */
	public static void entryResetMobile(Activity context, String mobile) {
		Intent mobileIntent = new Intent(context, ResetMobileActivity.class);
		mobileIntent.putExtra("mobile", mobile);
		context.startActivityForResult(mobileIntent, Const.RESET_MOBILE_CODE);
	}

	public static void entryCustomService(Context context) {
		Intent intent = new Intent(context, CustomServiceActivity.class);
		context.startActivity(intent);
	}

	public static void entryUserInfo(Activity context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		// The user-info screen is tied to Const.LOGOUT_CODE, so the caller's result handler
		// decides what happens after it closes.
		context.startActivityForResult(intent, Const.LOGOUT_CODE);
	}

	public static void entryTradePasswrod(Activity context) {
		Intent intent = new Intent(context, TradePasswrodActivity.class);
		context.startActivityForResult(intent, Const.SETTING_CODE);
	}

	public static void entryRetrieveTradeStep1(Activity context) {
		Intent intent = new Intent(context, RetrieveTradeStep1Activity.class);
		// Step 1 starts without asking for a result; step 2 below carries the name and ID number
		// entered so far and asks for Const.RETRIEVE_CODE.
		context.startActivity(intent);
	}

	public static void entryRetrieveTradeStep2(Activity context,
			String name, String idcard) {
		Intent intent = new Intent(context, RetrieveTradeStep2Activity.class);
		intent.putExtra("customerName", name);
		intent.putExtra("idcard", idcard);
		context.startActivityForResult(intent, Const.RETRIEVE_CODE);
	}

	public static void entryFeedback(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	public static void entryProductDetail(Context context, Product product) {
		// The default type 2 adds no FLAG_ACTIVITY_NEW_TASK, because the overload below checks
		// only for 1.
		entryProductDetail(context, product, 2);
	}

	public static void entryProductDetail(Context context, Product product,
			int type) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		if (type == 1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The whole Product object travels as an extra, so Product must be Serializable or
		// Parcelable for this putExtra call to compile.
		intent.putExtra(Const.PRODUCT_DETIAL, product);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryGesturePwd(Activity context) {
		Intent intent = new Intent(context, CreateGesturePasswordActivity.class);
		context.startActivityForResult(intent, Const.GESTRUE_CODE);
	}

	/**
	 * @param context
	 */
	public static void entryModifyGesture(Activity context) {
		Intent intent = new Intent(context, ModifyGesturePasswordActivity.class);
		context.startActivityForResult(intent, Const.GESTRUE_MODIFY_CODE);
	}

	public static void entryUnlockGesture(Context context, boolean isFinsh) {
		Intent intent = new Intent(context, UnlockGesturePasswordActivity.class);
		intent.putExtra("isFinsh", isFinsh);
		context.startActivity(intent);
	}

	public static void entryBankCardAdd(Context context) {
		Intent intent = new Intent(context, BankCardAddActivity.class);
		context.startActivity(intent);
	}

	public static void entryBankCardBind(Context context, BankCard bankCard) {
		Intent intent = new Intent(context, BankCardBindActivity.class);
		intent.putExtra("bank", bankCard);
		context.startActivity(intent);
	}

	public static void entryMyBankCard(Context context) {
		Intent intent = new Intent(context, MyBankCardActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param brand
	 */
	public static void entryWeixinShare(Context context, FinanceAppShare brand) {
		// When the check fails, only a toast is shown and no share screen starts.
		if (!GlobalUtils.confirmWeiXinInstalled()) {
			CustormToast.showToast("请先安装微信客户端");
		} else {
			Intent intent = new Intent(context, WXEntryActivity.class);
			// The share payload goes to the share entry activity under the "share" key.
			intent.putExtra("share", brand);
			context.startActivity(intent);
		}
	}

	/**
	 * @param context
	 */
	public static void entryAssetsDetail(Context context) {
		Intent intent = new Intent(context, AssetsDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryTranscationRecord(Context context) {
		Intent intent = new Intent(context, TranscationRecordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param asset
	 */
	public static void entryPurchasedAssetDetail(Context context, Asset asset) {
		Intent intent = new Intent(context, PurchasedAssetDetailActivity.class);
		intent.putExtra(Const.PURCHASED_ASSET_DETIAL, asset);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryPersonInfo(Context context) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryModifyPhone(Context context) {
		Intent intent = new Intent(context, ModifyPhoneActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param type
	 */
	public static void entryMyBalance(Context context, int type) {
		Intent intent = new Intent(context, AccountBalanceActivity.class);
		// type 1 adds FLAG_ACTIVITY_NEW_TASK, which push handling relies on when the app is not in
		// front.
		if (type == 1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryBalanceDetail(Context context) {
		Intent intent = new Intent(context, BalanceDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 */
	public static void entryWithdrawCash(Context context) {
		Intent intent = new Intent(context, WithdrawCashActivity.class);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param transcationRecord
	 */
	public static void entryTranscationDetail(Context context,
			Order transcationRecord) {
		Intent intent = new Intent(context, TranscationDetailActivity.class);
		intent.putExtra("transcationRecord", transcationRecord);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param product
	 */
	public static void entryBuy(Context context, Product product) {
		Intent intent = new Intent(context, BuyActivity.class);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param action
	 *            1为选择优惠券（返回结果），其他为查询优惠券
	 */
	public static void entryMyCoupons(Activity context, int action,
			Product product, String money, Coupon coupon, int type) {
		// action picks the mode. product and money are added only when non-null, so the target
		// sees them as absent instead of null. In select mode the current coupon, which may be
		// null, is passed and a result is requested with Const.COUPON_REQUEST_ID. Any other action
		// uses a plain start.
		Intent intent = new Intent(context, MyCouponsActivity.class);
		intent.putExtra(Const.MY_COUPONS, action);
		if (product != null) {
			intent.putExtra(Const.PRODUCT_DETIAL, product);
		}
		if (money != null) {
			intent.putExtra(Const.MY_COUPONS_BUY_MONEY, money);
		}
		if (type == 1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (action == Const.MY_COUPONS_ACTION_SELECT) {
			intent.putExtra(Const.COUPON_DETAIL, coupon);
			context.startActivityForResult(intent, Const.COUPON_REQUEST_ID);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * @param context
	 */
	public static void entryTidings(Context context, int type) {
		Intent intent = new Intent(context, TidingListActivity.class);
		if (type == 1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void entryMillionFinancialWebView(Context context,
			MillionFinancial millionFinancial, String shareKey) {
		// A null MillionFinancial starts nothing; shareKey is passed as given, null included.
		if (millionFinancial != null) {
			Intent intent = new Intent(context,
					MillionFinancialWebViewActivity.class);
			intent.putExtra(Const.MILLIONFINANCIAL, millionFinancial);
			intent.putExtra(Const.SHAREKEY, shareKey);
			context.startActivity(intent);
		}
	}

	/**
	 * Maps server status codes to recovery. CODE_40100 returns to the main screen, then opens the
	 * mobile-number login on top of it. CODE_40200 shows the logout dialog with the server
	 * message. All other codes are ignored. Both paths act on GlobalUtils.activity, not on a
	 * caller-supplied context.
	 */
	public static void entryController(int status, String message) {
		switch (status) {
		case Const.CODE_40100:
			GlobalUtils.goHome();
			entryMobile(GlobalUtils.activity);
			break;
		case Const.CODE_40200:
			logout(message);
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 * 
	 * @param msg
	 */
	public static void logout(String msg) {
		// Touching outside the dialog does not close it, so the user has to pick a button; a null
		// msg falls back to the default text.
		new AlertDialog(GlobalUtils.activity).builder()
				.setMsg(msg == null ? "退出登录" : msg)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("重新登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored mobile number picks the login route. If it is known, the
						// login screen opens prefilled with request code 40. If it is empty, the
						// mobile-number screen opens with Const.LOGIN_CODE.
						String mobile = MemoryCache.getInstance().getMobile();
						GlobalUtils.goHome();
						if (!StringUtils.isEmptyString(mobile)) {
							IntentUtils.entryLoginMobile(
									GlobalUtils.activity, 40, mobile);
						} else {
							IntentUtils.entryMobile(GlobalUtils.activity);
						}
					}
				}).setNegativeButton("关闭", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing only returns to the main screen; no login screen is opened.
						GlobalUtils.goHome();
					}
				}).show();
	}

	/**
	 * 进入邀请好友的页面
	 * @param context
	 * @param title
	 * @param url
	 */
	public static void entryInvateFriendsWebView(Context context, String title,
			String url) {
		// Same checks and extras as entryWebView, but for the invite screen, with no type flag; an
		// empty url starts nothing.
		if (!StringUtils.isEmptyString(url)) {
			Intent intent = new Intent(context, InvateFriendsWebViewActivity.class);
			intent.putExtra(Const.INTENT_TAG_WEBVIEW_TITLE, title);
			intent.putExtra(Const.INTENT_TAG_WEBVIEW_URL, url);
			context.startActivity(intent);
		}
	}
}
