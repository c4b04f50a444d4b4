/*
 * Holds app-wide constants: the server base address, intent extra keys, request and result codes,
 * event and broadcast strings, server status codes and a list of relative API routes. Apart from
 * BASE_URL and whiteRouteList, every value is a literal, so Java copies these ints and Strings
 * into each class that uses them, and changing one means recompiling those classes. BASE_URL is
 * read once, when Const is initialised, from the system property lemon.base_url, with the built-in
 * address as fallback. Setting that property after the class has loaded therefore has no effect.
 * whiteRouteList is the only field that is not final.
 */
package com.valbevo.lemon.android.utils;

public class Const {

    /**
     * ZERO and FALSE are both 0, as are FLAG_LOGIN_STATE, MAIN_TAB_INDEX_HAIR_STYLE and
     * MY_COUPONS_ACTION_READ, so a stored 0 on its own cannot show which of these was meant.
     */
    public static final int ZERO = 0;
    /**
     * TRUE is 1 and FALSE is 0, an int pair for flags held as numbers. Any value other than 0 or 1
     * matches neither, and 1 also equals Page_One and MY_COUPONS_ACTION_SELECT.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String EMPTY = "";
    public static final int NOSELECT = -10;

    /* 服务接口统一地址 */
    public final static String BASE_URL = System.getProperty("lemon.base_url", "https://api.finance-app.example/");

    public final static String SHARE_RECOGNITION_KEY = "lemon99://share";

    /* 统一设置WebView上APP相关URL的前缀 */
    private final static String App_Web_URL = "http://m.finance-app.example/";

    public static final String displayKey = "DISPAYLOGOKEY";

    public static final int TIMER_TIME = 60000;

    public static final int COUPON_REQUEST_ID = 10000;

    /**
     * Several values spell detail as Detial. The string value, not the field name, is what a
     * sender and a reader must agree on, so the misspelled text has to stay identical on both
     * sides.
     */
    public static final String PRODUCT_DETIAL = "productDetial";
    public static final String ORDER_DETIAL = "orderDetial";
    public static final String COUPON_LIST = "CouponList";
    public static final String COUPON_DETAIL = "CouponDetail";
    public static final String MY_COUPONS = "MyCoupons";
    public static final String PURCHASED_ASSET_DETIAL = "PurchasedAssetDetail";
    public static final String MILLIONFINANCIAL = "MillionFinancial";


    /**
     * 首页 Tab Index 精选
     */
    public static final int MAIN_TAB_INDEX_HAIR_STYLE = 0;
    public static final int Page_One = 1;
    /**
     * Each of these keys holds its own field name as its value, which keeps the keys distinct for
     * as long as the field names are distinct.
     */
    public static final String INTENT_TAG_WEBVIEW_URL = "INTENT_TAG_WEBVIEW_URL";
    public static final String INTENT_TAG_WEBVIEW_TITLE = "INTENT_TAG_WEBVIEW_TITLE";
    public static final String INTENT_TAG_MAIN_BROWSER_TAB = "INTENT_TAG_MAIN_BROWSER_TAB";

    public static final String ENTRY_PRODUCT_DETAIL = "ENTRY_PRODUCT_DETAIL";
    public static final String ENTRY_BUY_PRODUCT = "ENTRY_BUY_PRODUCT";
    public static final String ENTRY_GESTURE = "ENTRY_GESTURE";
    public static final String ENTRY_FEED_BACK = "ENTRY_FEED_BACK";
    public static final String ENTRY_MILLION_FANACIAL_MANAGEMENT = "ENTRY_MILLION_FANACIAL_MANAGEMENT";
    public static final String ENTRY_MILLION_FANACIAL_PLACEMENT = "ENTRY_MILLION_FANACIAL_PLACEMENT";
    public static final String ENTRY_MILLION_FANACIAL_TRUST = "ENTRY_MILLION_FANACIAL_TRUST";
    public static final String ENTRY_INPUT_IDCARD_AND_BANKCARD = "ENTRY_INPUT_IDCARD_AND_BANKCARD";


    /**
     * 拍照或者选择头像时传递的Flag
     */
    public final static int FLAG_CHOOSE_IMG = 10;
    /**
     * FLAG_CHOOSE_CAMERA is 20, the same as LOGIN_CODE, and FLAG_CHOOSE_IMG is 10, the same as
     * REGISTER_CODE. A handler that receives codes from both groups cannot tell these pairs apart
     * by number alone.
     */
    public final static int FLAG_CHOOSE_CAMERA = 20;

    /**
     * 用来判断用户是否已经登录
     */
    public final static int FLAG_LOGIN_STATE = 0;

    /**
     * 手机号码注册成功,需要返回标识
     */
    public static final int REGISTER_CODE = 10;
    /**
     * The result codes run 10, 20, 40, 50, 60 and then 110, 120, 130. A new code must avoid every
     * value already used, including 10 and 20, which the image-choice flags also take.
     */
    public static final int LOGIN_CODE = 20;
    public static final int SETTING_CODE = 40;
    public static final int LOGOUT_CODE = 50;
    public static final int RETRIEVE_CODE = 60;
    public static final int GESTRUE_CODE = 110;
    public static final int GESTRUE_MODIFY_CODE = 120;
    public static final int RESET_MOBILE_CODE = 130;

    /**
     * 页面相应状态的Action
     */
    public static final int MY_COUPONS_ACTION_READ = 0;
    public static final int MY_COUPONS_ACTION_SELECT = 1;
    public static final String MY_COUPONS_BUY_MONEY = "MyCouponsBuyMoney";


    /**
     * 广播
     */
    public static final int CODE_40100 = 40100;//Token失效
    public static final int CODE_40200 = 40200;//刷新Token失效
    public static final String ACTION_REFESH_TAB = "action_refesh_tab"; //首页刷新tab
    /**
     * CLICK_BANNER_, BIND_BANKCARD_ and BANKCARD_PAY_ keep a trailing underscore in their values,
     * so a string without that final character does not equal them.
     */
    public static final String CLICK_BANNER_ = "CLICK_BANNER_"; //点击轮播图进入跳转页面
    public static final String CLICK_RECOMMEND_PRODUCT = "CLICK_RECOMMEND_PRODUCT"; //点击热门理财产品
    public static final String CLICK_BUY = "CLICK_BUY"; //点击购买
    public static final String CLICK_RESERVATION = "CLICK_RESERVATION"; //点击预约
    public static final String CLICK_INVITE_FRIENDS = "CLICK_INVITE_FRIENDS"; // 点击邀请好友
    public static final String CLICK_MY_COUPONS  = "CLICK_MY_COUPONS";//点击优惠券
    public static final String CLICK_TIDING_CENTER = "CLICK_TIDING_CENTER"; //入消息中心
    public static final String CLICK_WITHDRAW = "CLICK_WITHDRAW"; //点击提现
    public static final String SHOW_READ_AGREEMENT= "SHOW_READ_AGREEMENT";
    public static final String BIND_BANKCARD_ = "BIND_BANKCARD_"; //到绑定银行卡页
    public static final String BIND_BANKCARD_SUCCESS = "BIND_BANKCARD_SUCCESS"; //绑定银行卡成功
    public static final String BANKCARD_PAY_ = "BANKCARD_PAY_";  //点击支付时没有银行卡，跳转到绑定银行卡页
    public static final String INPUT_MOBILE = "INPUT_MOBILE"; //到输入手机号码页面
    public static final String CONFIRM_PAY = "CONFIRM_PAY"; //点击确认支付按钮
    public static final String BALANCE_PAY = "BALANCE_PAY"; //点击余额支付按钮
    public static final String PAY_CALLBACK = "PAY_CALLBACK"; //点击返回
    public static final String PAY_CALLBACK_SUCCESS = "PAY_CALLBACK_SUCCESS"; //支付确认时点击返回
    public static final String PAY_CALLBACK_CONFIRM = "PAY_CALLBACK_CONFIRM"; //点击返回
    public static final String PAY_CALLBACK_FAIL= "PAY_CALLBACK_FAIL"; //返回失败
    public static final String WITHDRAW_SUCCESS = "WITHDRAW_SUCCESS";  //提现成功
    public static final String RESERVATION_SUCCESS = "RESERVATION_SUCCESS"; //预约成功
    /**
     * Here the value is RESERVATIONNAME, without the underscore that the field name has, so the
     * value differs from the name, unlike most strings here.
     */
    public static final String  RESERVATION_NAME = "RESERVATIONNAME"; //到预约页面
    public static final String USE_COUPON_YES = "USE_COUPON_YES";
    public static final String USE_COUPON_NO = "USE_COUPON_NO";
    /**
     * The login and logout actions share one dotted prefix, while the location action uses a
     * different one. Intent action matching compares the whole string, so a receiver must register
     * each exact text.
     */
    public static final String INTENT_ACTION_LOGOUT = "com.lemon.android.Logout";
    public static final String INTENT_ACTION_LOGIN = "com.lemon.android.Login";
    public static final String INTENT_ACTION_LOCATION_FINISHED = "com.valbevo.finance.android.LocationFinished";
    /**
     * This is the same text as the platform's standard view action, so it behaves exactly like
     * Intent.ACTION_VIEW wherever an action string is expected.
     */
    public static final String INTENT_ACTION_VIEW = "android.intent.action.VIEW";

    public final static String WinXin_APP_ID = "YOUR_WECHAT_APP_ID";

    //注册成功
    public static final String REGISTER_SUCCESS = "REGISTER_SUCCESS";

    //in App Show
    public static final String COUNT_EVENT_BY_PRODUCT = "byProduct";
    public static final String COUNT_EVENT_GO_RESERVATION = "goReservation";

    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public static final String ENTRY_LOGIN = "ENTRY_LOGIN";
    public static final String ENTRY_REGISTER = "ENTRY_REGISTER";

    //INVESTMENT_CLICK_SHARE
    public static final String SHAREKEY = "shareKey";//进入分享页面传值常量
    public static final String INVESTMENT_CLICK_SHARE = "INVESTMENT_CLICK_SHARE";
    public static final String INVESTMENT_SHARE_COMPLETE = "INVESTMENT_SHARE_COMPLETE";

    //MINE_CLICK_SHARE
    public static final String MINE_CLICK_SHARE = "MINE_CLICK_SHARE";
    public static final String MINE_SHARE_COMPLETE = "MINE_SHARE_COMPLETE";
    
    //意见反馈成功
    public static final String COMMIT_FEED_BACK_SUCCESS = "COMMIT_FEED_BACK_SUCCESS";

    public static final String SET_GESTURE_SUCCESS = "SET_GESTURE_SUCCESS";

    public static String[] whiteRouteList = {
            "v1/user/update-avatar", //更新用户头像
            "v1/system/add-feedback", //添加用户反馈意见
            "v1/yeepay-notify/pay-state-callback", //用户中途退出购买界面重新登录后进行轮询购买结果
            "v1/yeepay-notify/withdrawals-state-callback", //用户中途推出提现页面后进行轮询提现结果
            "v1/init/index", //初始化请求
            "v1/site/index", //首页
            "v1/site/info", //首页
            "v1/test/*", //内测用
            "v1/user/check-mobile", //检查手机号有否被注册
            "v1/user/register", // 手机号注册
            "v1/user/forgot-password", // 重置密码
            "v1/user/login", // 登录
            "v1/product/list", // 产品列表
            "v1/product/details", // 产品详情
            "v1/product/million-financial", //资金列表
            "v1/system/verificationcode", //验证码
            "v1/system/tidings", //消息中心
            "v1/user/logout" //退出登录
    };

}
