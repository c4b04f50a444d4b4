/*
 * Maps the simple name of each response class to the relative server path used to request it, and
 * builds request URLs from that map. getDefaultUrlMaps fills one static HashMap on its first call
 * and returns that same instance to every later caller. getURLPath returns only the relative path,
 * while getRelativeURLPath puts Const.BASE_URL in front of it. Keys are plain strings such as
 * LoginResponse, so renaming a response class without changing its key here makes the lookup
 * return null.
 */
package com.valbevo.lemon.android.utils;

import java.util.HashMap;

/**
 * URL 映射表
 */
public final class ApiURLMaps {

    /**
     * 封闭工具类构造方法
     */
    private ApiURLMaps() {
        // The throw makes every instantiation fail, including one made through reflection that
        // bypasses the private modifier, so the class is usable only through its static methods.
        super();
        throw new UnsupportedOperationException("Sorry, you cannot instantiate an utility class!");
    }

    /**
     * Stays null until the first getDefaultUrlMaps call, which is the only code that assigns it.
     */
    private static HashMap<String, String> urlMap;

    /**
     * Returns the live map, not a copy, so a caller that puts or removes an entry changes what
     * every later lookup sees. Each key is put once; a repeated key would silently overwrite the
     * earlier path, because HashMap keeps only the last value.
     */
    public static HashMap<String, String> getDefaultUrlMaps() {
        if (urlMap == null) {
            urlMap = new HashMap<String, String>();
            // other/share is the only path without the v1/ prefix. No path starts with a slash,
            // because the default Const.BASE_URL they are appended to already ends in one.
            urlMap.put("FinanceAppProductShareResponse", "other/share");
            urlMap.put("ConfigInfoResponse", "v1/init/index");
            urlMap.put("CheckMobileResponse", "v1/user/check-mobile");
            urlMap.put("SMSVerifyCodeResponse", "v1/system/verificationcode"); // 短信验证码
            urlMap.put("SMSCheckVerifyCodeResponse", "v1/system/check-code"); // 短信验证码验证
            urlMap.put("LoginResponse", "v1/user/login");
            urlMap.put("LogoutResponse", "v1/user/logout");
            urlMap.put("RefreshTokenResponse", "v1/user/refresh-token");
            urlMap.put("MobileRegisterResponse", "v1/user/register");
            urlMap.put("ForgetPasswordResponse", "v1/user/forgot-password");
            urlMap.put("ModifyPasswordResponse", "v1/user/modify-password");
            urlMap.put("FeedbackResponse", "v1/system/add-feedback"); // 反馈
            urlMap.put("AdvertiseResponse", "v1/site/banner"); // 广告页
            urlMap.put("RecommendProductResponse", "v1/site/info"); // 公共信息
            urlMap.put("ProductsResponse", "v1/product/list"); // 产品列表
            urlMap.put("ProductDetailResponse", "v1/product/details"); // 产品详情
            urlMap.put("SettingTradePwdResponse", "v1/user/set-trade-password");
            urlMap.put("ValidateTradePwdResponse", "v1/user/validate-trade-password");
            urlMap.put("UpdateTradePwdResponse", "v1/user/update-trade-password");
            urlMap.put("RetrieveTradeStep1Response", "v1/user/validate-customer-identity");
            urlMap.put("RetrieveTradeStep2Response", "v1/user/find-trade-password");
            urlMap.put("ResevationResponse", "v1/product/reservation");

            urlMap.put("MyAssetsResponse", "v1/user/asset");
            urlMap.put("PurchasedAssetDetailResponse", "v1/user/purchase-product-details");
            urlMap.put("TranscationRecordResponse", "v1/user/transaction");
            urlMap.put("BindBankCardResponse", "v1/pay/invoke-bind-bankcard");
            urlMap.put("BindBankCardConfirmResponse", "v1/pay/confirm-bind-bankcard");
            urlMap.put("UserInfoResponse", "v1/user/info");
            urlMap.put("UpdateAvatarResponse", "v1/user/update-avatar");
            // The pairing runs this way: ModifyPhoneConfirmResponse maps to step1 and
            // ModifyPhoneResponse maps to step2.
            urlMap.put("ModifyPhoneConfirmResponse", "v1/user/modify-mobile-step1");
            urlMap.put("ModifyPhoneResponse", "v1/user/modify-mobile-step2");
            urlMap.put("TranscationDetailResponse", "v1/user/transaction-details");
            urlMap.put("BalanceDetailResponse", "v1/user/balance-list");
            urlMap.put("BalanceDetailItemResponse", "v1/user/balance-detail");
            urlMap.put("ApplyBuyResponse", "v1/pay/apply-buy");
            urlMap.put("ApplyPaymentResponse", "v1/pay/apply-payment");//确认支付_第一次
            urlMap.put("ConfirmPaymentResponse", "v1/pay/confirm-payment");//确认支付_第二次
            urlMap.put("QueryStateResponse", "v1/order/query-state");//查询订单状态
            urlMap.put("CheckBankCardResponse", "v1/pay/query-bankcard");
            urlMap.put("AccountWithdrawResponse", "v1/customer-account/withdraw");//提现
            urlMap.put("WithdrawStateResponse", "v1/customer-account/withdraw-state");//检查提现状态
            urlMap.put("CouponListResponse", "v1/customer-account/coupon-list");//优惠劵列表
            urlMap.put("TidingListResponse", "v1/system/tidings");
            urlMap.put("WithdrawCashCountResponse", "v1/customer-account/surplus-withdraw-num");//剩余提现次数
            urlMap.put("MillionFinancialResponse", "v1/product/million-financial");
            urlMap.put("CloseOrderResponse", "v1/order/close-order");//关闭订单
        }
        return urlMap;
    }

    /**
     * respClassName: 响应类名如LoginResponse
     */
    public static String getRelativeURLPath(String respClassName) {
        // Concatenates Const.BASE_URL with the mapped path, so LoginResponse gives the base
        // address followed by v1/user/login. For a name with no entry, get returns null and string
        // concatenation appends the text null, so the result itself is never null.
        return Const.BASE_URL + getDefaultUrlMaps().get(respClassName);
    }

    /**
     * respClassName: 响应类名如LoginResponse
     */
    public static String getURLPath(String respClassName) {
        // Gives the bare relative path with no base prefix, or null when the name has no entry.
        return getDefaultUrlMaps().get(respClassName);
    }
}
