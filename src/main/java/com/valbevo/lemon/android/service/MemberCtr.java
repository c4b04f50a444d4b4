/*
 * Handles the member-account calls: login, registration, logout, password and trade-PIN changes,
 * SMS codes, bank-card binding, profile, feedback and paged notices. Each send method fills a
 * key-sorted TreeMap of parameters, tags the request and passes it to the shared ConnectionUtil
 * with this object as the callback. onSuccess picks a branch by tag, or by response type for the
 * mobile check. It then updates MemoryCache, SharedPreferences or its own fields before telling
 * the ActivityListener. A screen should read getters such as getTidingList, or the validate field,
 * only after that callback arrives.
 */
package com.valbevo.lemon.android.service;

import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.listener.ApiRequestListener;
import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.mode.Tiding;
import com.valbevo.lemon.android.mode.TidingList;
import com.valbevo.lemon.android.utils.BitmapUtils;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.SharedPreferencesUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.encrypt.RSAUtils;
import com.valbevo.lemon.android.utils.net.ConnectionUtil;
import com.valbevo.lemon.android.webservices.ApiRequest;
import com.valbevo.lemon.android.webservices.ApiResponse;
import com.valbevo.lemon.android.webservices.BindBankCardConfirmRequest;
import com.valbevo.lemon.android.webservices.BindBankCardRequest;
import com.valbevo.lemon.android.webservices.BindBankCardResponse;
import com.valbevo.lemon.android.webservices.CheckMobileRequest;
import com.valbevo.lemon.android.webservices.CheckMobileResponse;
import com.valbevo.lemon.android.webservices.FeedbackRequest;
import com.valbevo.lemon.android.webservices.ForgetPasswordRequest;
import com.valbevo.lemon.android.webservices.ForgetPasswordResponse;
import com.valbevo.lemon.android.webservices.LoginRequest;
import com.valbevo.lemon.android.webservices.LoginResponse;
import com.valbevo.lemon.android.webservices.LogoutRequest;
import com.valbevo.lemon.android.webservices.MobileRegisterRequest;
import com.valbevo.lemon.android.webservices.MobileRegisterResponse;
import com.valbevo.lemon.android.webservices.ModifyPasswordRequest;
import com.valbevo.lemon.android.webservices.RetrieveTradeStep1Request;
import com.valbevo.lemon.android.webservices.RetrieveTradeStep1Response;
import com.valbevo.lemon.android.webservices.RetrieveTradeStep2Request;
import com.valbevo.lemon.android.webservices.SMSCheckVerifyCodeRequest;
import com.valbevo.lemon.android.webservices.SMSVerifyCodeRequest;
import com.valbevo.lemon.android.webservices.SettingTradePwdRequest;
import com.valbevo.lemon.android.webservices.SettingTradePwdResponse;
import com.valbevo.lemon.android.webservices.TidingListRequest;
import com.valbevo.lemon.android.webservices.TidingListResponse;
import com.valbevo.lemon.android.webservices.UpdateAvatarRequest;
import com.valbevo.lemon.android.webservices.UpdateAvatarResponse;
import com.valbevo.lemon.android.webservices.UpdateTradePwdRequest;
import com.valbevo.lemon.android.webservices.UserInfoRequest;
import com.valbevo.lemon.android.webservices.UserInfoResponse;
import com.valbevo.lemon.android.webservices.ValidateTradePwdRequest;
import com.valbevo.lemon.android.webservices.ValidateTradePwdResponse;
import com.valbevo.lemon.android.webservices.WithdrawCashCountRequest;
import com.valbevo.lemon.android.webservices.WithdrawCashCountResponse;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The request-tag constants link each send method to its branch in onSuccess. The same tag string
 * is passed to the ActivityListener, so a screen that shares one controller can tell which call
 * finished or failed.
 */
public class MemberCtr implements ApiRequestListener {

    /**
     * 重置密码
     */
    public static final String kForgetPasswordRequestTag = "kForgetPasswordRequestTag";
    /**
     * 修改登录密码
     */
    public static final String kModifyPasswordRequestTag = "kModifyPasswordRequestTag";
    /**
     * 绑定手机
     */
    public static final String kMmdAppBindPhoneRequestTag = "kMmdAppBindPhoneRequestTag";
    /**
     * 注册
     */
    public static final String kMobileRegisterRequestTag = "kMobileRegisterRequestTag";
    /**
     * 绑定银行卡
     */
    public static final String kBindBankCardRequestTag = "kBindBankCardRequestTag";
    /**
     * 确认绑定银行卡
     */
    public static final String kBindBankCardConfirmRequestTag = "kBindBankCardConfirmRequestTag";
    /**
     * 登录
     */
    public static final String kLoginRequestTag = "kLoginRequestTag";
    /**
     * 退出登录
     */
    public static final String kLogoutRequestTag = "kLogoutRequestTag";
    /**
     * 获取短信验证码
     */
    public static final String kGetSMSVerifyCodeRequestTag = "kGetSMSVerifyCodeRequestTag";
    /**
     * 检查手机是否可用
     */
    public static final String kCheckMobileRequestTag = "kCheckBankCardRequestTag";
    /**
     * 生成PIN码
     */
    public static final String kSettingTradePwdRequestTag = "kSettingTradePwdRequestTag";
    /**
     * 验证PIN码
     */
    public static final String kValidateTradePwdRequestTag = "kValidateTradePwdRequestTag";
    /**
     * 修改PIN码
     */
    public static final String kUpdateTradePwdRequestTag = "kUpdateTradePwdRequestTag";
    /**
     * 找回PIN码第一步检测身份
     */
    public static final String kRetrieveTradeStep1RequestTag = "kRetrieveTradeStep1RequestTag";
    /**
     * 找回PIN码用户修改新密码
     */
    public static final String kRetrieveTradeStep2RequestTag = "kRetrieveTradeStep2RequestTag";
    /**
     * 获取用户信息
     */
    public static final String kUserInfoRequestTag = "kUserInfoRequestTag";
    /**
     * 上传头像
     */
    public static final String kUpdateAvatarRequestTag = "kUpdateAvatarRequestTag";
    /**
     * 意见反馈
     */
    public static final String kFeedbackRequestTag = "kFeedbackRequestTag";
    /**
     * 获取在消息列表
     */
    public static final String kTidingListRequestTag = "kTidingListRequestTag";
    /**
     * 校验短信验证码
     */
    public static final String kSMSCheckVerifyCodeRequestTag = "kSMSCheckVerifyCodeRequestTag";
    /**
     * 获取提现次数
     */
    public static final String kWithdrawCashCountRequestTag = "kWithdrawCashCountRequestTag";



    /**
     * Set by the login, register, forget-password and modify-password senders. saveRefreshToken
     * encrypts these values after the server accepts the call, so they must still hold that call's
     * values when the response arrives.
     */
    private String mobile;
    private String password;
    /**
     * A snapshot of the cached member, taken in the constructor and replaced only by a
     * check-mobile response. Senders that read it send customerId 0 when it is null.
     */
    private Member member;
    /**
     * Filled from a bind-card response; a null result there is reported to the listener as a
     * failure.
     */
    public BankCard bankCard;
    /**
     * Notices gathered across pages: page 1 replaces the list and later pages append to it.
     */
    private TidingList tidingList;
    /**
     * Written by both the validate-trade-PIN and retrieve-step-1 responses, so after either
     * success callback it holds that call's result.
     */
    public int validate;
    public int status;
    /**
     * Gets every success and failure notice, each tagged with its request tag.
     */
    private ActivityListener ctxListener;


    /**
     * Set by sendTidingListRequest when the request goes out, and read by onSuccess when the reply
     * comes back to choose between replacing and appending.
     */
    private int currentPage = 1;
    /**
     * True only when the last page held at least 20 notices. Starts true so a first load is
     * allowed.
     */
    private boolean hasMore = true;

    /**
     * The member field is read from MemoryCache once, here. Later saveMember calls update the
     * cache but not this field.
     */
    public MemberCtr(ActivityListener listener) {
        ctxListener = listener;
        member = MemoryCache.getInstance().getCurrentMember();
    }

    public Member getMember() {
        return member;
    }

    public TidingList getTidingList() {
        return tidingList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 重置登录密码
     * @param mobile 手机号码
     * @param verifyCode 验证码
     * @param pwd 密码
     */
    public void sendForgetPasswordRequest(String mobile, String verifyCode, String pwd) {
        // Mobile and password are kept so that, on success, onSuccess can store the mobile as the
        // login mobile and saveRefreshToken can encrypt the pair.
        ForgetPasswordRequest forgetPassordReq = new ForgetPasswordRequest();
        this.mobile = mobile;
        this.password = pwd;
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("newPassword", pwd);

        forgetPassordReq.setRequestTag(kForgetPasswordRequestTag);
        ConnectionUtil.getInstance().requestUrl(forgetPassordReq, this, params);
    }

    /**
     * 修改登录密码
     */
    public void sendModifyPasswordRequest(String oldPwd, String newPwd) {
        ModifyPasswordRequest modifyReq = new ModifyPasswordRequest();
        // The new password and the cached mobile are kept because a success only rebuilds the
        // refresh token from them.
        this.password = newPwd;
        this.mobile = MemoryCache.getInstance().getMobile();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // With no cached member the server gets customerId 0 rather than a missing key.
        params.put("customerId", member == null ? 0 :member.getCustomer_id());
        params.put("oldPassword", oldPwd);//旧密码
        params.put("newPassword", newPwd);//新密码

        modifyReq.setRequestTag(kModifyPasswordRequestTag);
        ConnectionUtil.getInstance().requestUrl(modifyReq, this, params);
    }

    /**
     * 检查手机是否可用
     * @param mobile 手机号码
     */
    public void sendCheckMobileRequest(String mobile) {
        CheckMobileRequest req = new CheckMobileRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile", mobile);

        // onSuccess finds this reply by its CheckMobileResponse type, not by this tag, and stores
        // its member in the member field.
        req.setRequestTag(kCheckMobileRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 手机注册请求
     * @param mobile 手机号码
     * @param verifyCode 验证码
     * @param password 密码
     * @param inviteCode 邀请码（非必填）
     */
    public void sendMobileRegisterRequest(String mobile, String verifyCode, String password, String inviteCode) {
        MobileRegisterRequest req = new MobileRegisterRequest();
        this.mobile = mobile;
        this.password = password;
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("password", password);
        // The invite code is optional, so the key is left out entirely when the code is null or
        // empty.
        if (!StringUtils.isEmptyString(inviteCode)) {
            params.put("inviteCode", inviteCode);
        }
        // The JPush registration ID goes with register and login, tying the push registration to
        // the account on the server.
        params.put("registration_id", JPushInterface.getRegistrationID(GlobalUtils.getApplicationContext()));

        req.setRequestTag(kMobileRegisterRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);

    }

    /**
     * 绑定银行卡
     * @param name 姓名
     * @param idCardNum 身份证号
     * @param bankCardNum 银行卡号
     */
    public void sendBindBankCardRequest(String name, String idCardNum, String bankCardNum) {
        BindBankCardRequest req = new BindBankCardRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // customerId comes from the member snapshot, not from the cache, so it reflects the member
        // as it was when this controller was built.
        params.put("customerId", member == null ? 0 :member.getCustomer_id());
        params.put("name", name);
        params.put("idCardNum", idCardNum);
        params.put("bankCardNum", bankCardNum);

        req.setRequestTag(kBindBankCardRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 确认绑定银行卡
     * @param bankCardNum 银行卡号
     * @param verifyCode 短信验证码
     */
    public void sendBindBankCardConfirmRequest(String bankCardNum, String verifyCode) {
        // Second step of binding: the card number and SMS code confirm the card sent earlier by
        // sendBindBankCardRequest.
        BindBankCardConfirmRequest req = new BindBankCardConfirmRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", member == null ? 0 :member.getCustomer_id());
        params.put("bankCardNum", bankCardNum);//银行卡号
        params.put("verifyCode", verifyCode);

        req.setRequestTag(kBindBankCardConfirmRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 登陆
     * @param mobile 手机号码
     * @param password 密码
     */
    public void sendLoginRequest(String mobile, String password) {
        LoginRequest req = new LoginRequest();
        this.mobile = mobile;
        this.password = password;
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile",mobile);
        params.put("password",password);
        params.put("registration_id", JPushInterface.getRegistrationID(GlobalUtils.getApplicationContext()));

        req.setRequestTag(kLoginRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 退出登录
     */
    public void sendLogoutRequest() {
        LogoutRequest req = new LogoutRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Logout reads the id and access token straight from MemoryCache, so it works even when
        // the member field is null.
        params.put("customerId", MemoryCache.getInstance().getCurrentMemeberId());
        params.put("access-token", MemoryCache.getInstance().getAccessToken());

        req.setRequestTag(kLogoutRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 获取短信验证码
     * @param mobile 手机号码
     * @param scenario 获取场合
     * @param type 验证类型
     */
    public void sendGetSMSVerifyCodeRequest(String mobile, String scenario, String type) {
        this.mobile = mobile;
        SMSVerifyCodeRequest req = new SMSVerifyCodeRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile",mobile);
        params.put("scenario",scenario);
        params.put("type",type);
        // This request names the user id key user_id, and sends 0 when there is no member
        // snapshot.
        params.put("user_id", member == null ? 0 :member.getCustomer_id());

        req.setRequestTag(kGetSMSVerifyCodeRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 校验短信验证码
     * @param mobile 手机号码
     * @param scenario 页面信息
     * @param verifyCode 验证码
     */
    public void sendCheckoutCodeRequest(String mobile, String scenario, String  verifyCode) {
        // Only stores the mobile; the outcome reaches the listener through the plain success path,
        // with no state change.
        this.mobile = mobile;
        SMSCheckVerifyCodeRequest req = new SMSCheckVerifyCodeRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile",mobile);
        params.put("scenario",scenario);
        params.put("verifyCode",verifyCode);
        req.setRequestTag(kSMSCheckVerifyCodeRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 生成pin码
     * @param pwd 生成的pin码
     */
    public void sendSettingTradePwdRequest(String pwd) {
        SettingTradePwdRequest req = new SettingTradePwdRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Trade-PIN calls send the cached member id only for a registered user; otherwise
        // customerId is 0.
        params.put("customerId", MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        params.put("password", pwd);
        req.setRequestTag(kSettingTradePwdRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 验证pin码
     * @param pwd 生成的pin码
     */
    public void sendValidateTradePwdRequest(String pwd) {
        ValidateTradePwdRequest req = new ValidateTradePwdRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        // Validation sends the PIN under oldPassword, and the reply sets the validate field.
        params.put("oldPassword", pwd);
        req.setRequestTag(kValidateTradePwdRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 修改pin码
     * @param oldpwd 旧pin
     * @param newPwd 新的pin码
     */
    public void sendUpdateTradePwdRequest(String oldpwd, String newPwd) {
        UpdateTradePwdRequest req = new UpdateTradePwdRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", MemoryCache.getInstance().isRegisterUser()? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        params.put("oldPassword", oldpwd);
        params.put("password", newPwd);
        req.setRequestTag(kUpdateTradePwdRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 找回Pin码第一步,检测身份
     */
    public void sendRetrieveTradeStep1Request(String name, String idcard) {
        // Step 1 checks name and ID-card number; the reply sets validate, which the screen checks
        // before step 2.
        RetrieveTradeStep1Request req = new RetrieveTradeStep1Request();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", MemoryCache.getInstance().isRegisterUser()? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        params.put("customerName", name);
        params.put("idcardNum", idcard);
        req.setRequestTag(kRetrieveTradeStep1RequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 找回Pin码,第二步，获取新的验证码后提交修改
     */
    public void sendRetrieveTradeStep2Request(String name, String idcard, String verifyCode, String password) {
        // Step 2 resends the name and ID card with the SMS code and new PIN. No state changes here
        // beyond the success callback.
        RetrieveTradeStep2Request req = new RetrieveTradeStep2Request();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", MemoryCache.getInstance().isRegisterUser()? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        params.put("password", password);
        params.put("customerName", name);
        params.put("idcardNum", idcard);
        params.put("verifyCode", verifyCode);
        req.setRequestTag(kRetrieveTradeStep2RequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 获取用户详细信息
     */
    public void sendUserInfoRequest() {
        UserInfoRequest req = new UserInfoRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Unlike the trade-PIN calls, this sends the cached member id without checking
        // isRegisterUser first.
        params.put("customerId",MemoryCache.getInstance().getCurrentMemeberId());
        req.setRequestTag(kUserInfoRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 上传头像（更新用户）
     * @param path 文件路径
     */
    public void sendUploadAvatarRequest(String path) {
        UpdateAvatarRequest req = new UpdateAvatarRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId",MemoryCache.getInstance().getCurrentMemeberId());
        // The image is read fully into memory and sent as a stream under the avatar key.
        params.put("avatar",new ByteArrayInputStream(BitmapUtils.getByteForPath(path)));
        req.setRequestTag(kUpdateAvatarRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 意见反馈
     * @param message 反馈信息
     * @param path 文件路径
     */
    public void sendFeedbackRequest(String message, String path) {
        FeedbackRequest req = new FeedbackRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("content", message);
        params.put("customerId", MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        // The image part is added only when a path is given, so a text-only feedback sends content
        // and customerId alone.
        if (!StringUtils.isEmptyString(path)) {
            params.put("image",new ByteArrayInputStream(BitmapUtils.getByteForPath(path)));
        }
        req.setRequestTag(kFeedbackRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 获取通知列表信息
     * @param pageSize 每一页显示数量
     * @param page 第几页
     */
    public void sendTidingListRequest(int pageSize, int page) {
        TidingListRequest req = new TidingListRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("customerId", MemoryCache.getInstance().isRegisterUser()? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        params.put("pageSize", pageSize);
        params.put("page", page);
        req.setRequestTag(kTidingListRequestTag);
        // Recorded before sending, so the reply is read against the page that was last requested.
        currentPage = page;
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * 获取提现次数
     */
    public void sendWithdrawalsCountRequest() {
        WithdrawCashCountRequest req = new WithdrawCashCountRequest();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // The reply only changes todaySurplusNum on the cached member.
        params.put("customerId",MemoryCache.getInstance().isRegisterUser() ? MemoryCache.getInstance().getCurrentMemeberId() : 0);
        req.setRequestTag(kWithdrawCashCountRequestTag);
        ConnectionUtil.getInstance().requestUrl(req, this, params);
    }

    /**
     * Every branch ends by calling onAPIDataSuccess with the tag, except the bind-card branch when
     * its card is null, which reports a failure instead.
     */
    @Override
    public void onSuccess(ApiResponse result, ApiRequest request, String content) {
        // SMS code requests skip all handling and go straight to the final success callback.
        if (!StringUtils.isEqual(request.getRequestTag(), kGetSMSVerifyCodeRequestTag)) {
            if (StringUtils.isEqual(request.getRequestTag(), kLoginRequestTag)) {
                LoginResponse loginResponse = (LoginResponse) result;
                // The old cached member is reset before the new one is stored with a timestamp.
                // saveRefreshToken reads the public key from MemoryCache, so it runs after the new
                // member is stored there.
                MemoryCache.getInstance().resetCurrentMember();
                saveMemberForExpires(loginResponse.getResult());
                SharedPreferencesUtils.setLoginMobileString(loginResponse.getResult().getMobile());
                saveRefreshToken();
            } else if (result instanceof CheckMobileResponse) {
                    member = ((CheckMobileResponse)result).getResult();
            } else if (StringUtils.isEqual(request.getRequestTag(), kMobileRegisterRequestTag)) {
                saveMemberForExpires(((MobileRegisterResponse) result).getResult());
                saveRefreshToken();
            } else if (StringUtils.isEqual(request.getRequestTag(), kMmdAppBindPhoneRequestTag)) {
            } else if (StringUtils.isEqual(request.getRequestTag(), kForgetPasswordRequestTag)) {
                // The mobile saved is the one the user entered for the reset, since the reply's
                // member is stored after it.
                SharedPreferencesUtils.setLoginMobileString(mobile);
                saveMemberForExpires(((ForgetPasswordResponse) result).getResult());
                saveRefreshToken();
            } else if (StringUtils.isEqual(request.getRequestTag(), kModifyPasswordRequestTag)) {
                // Only the refresh token changes, rebuilt from the cached mobile and the new
                // password kept by the sender.
                saveRefreshToken();
            } else if (StringUtils.isEqual(request.getRequestTag(), kSettingTradePwdRequestTag)) {
                // saveMember keeps the session data of the cached member, such as the token, keys
                // and expiry, on the returned member.
                saveMember(((SettingTradePwdResponse) result).getResult());
            } else if (StringUtils.isEqual(request.getRequestTag(), kValidateTradePwdRequestTag)) {
                // This local variable hides the member field, so the field stays unchanged and
                // only validate is set.
                Member member = ((ValidateTradePwdResponse) result).getResult();
                validate = member.getValidate();
            } else if (StringUtils.isEqual(request.getRequestTag(), kRetrieveTradeStep1RequestTag)) {
                Member member = ((RetrieveTradeStep1Response) result).getResult();
                validate = member.getValidate();
            } else if (StringUtils.isEqual(request.getRequestTag(), kUserInfoRequestTag)) {
                saveMember(((UserInfoResponse) result).getResult());
            } else if (StringUtils.isEqual(request.getRequestTag(), kWithdrawCashCountRequestTag)) {
                // Skipped when nothing is cached. Otherwise only the remaining-count field is
                // copied onto the cached member, which is then saved back.
                Member member = MemoryCache.getInstance().getCurrentMember();
                if (member != null) {
                    Member rst = ((WithdrawCashCountResponse)result).getResult();
                    member.setTodaySurplusNum(rst.getTodaySurplusNum());
                    saveMember(member);
                }
            } else if (StringUtils.isEqual(request.getRequestTag(), kUpdateAvatarRequestTag)) {
                saveMember(((UpdateAvatarResponse) result).getResult());
            } else if (StringUtils.isEqual(request.getRequestTag(), kBindBankCardRequestTag)) {
                BindBankCardResponse cardResponse = (BindBankCardResponse) result;
                bankCard = cardResponse.getResult();
                // A successful reply with no card is reported to the listener as a failure with
                // its own message. The early return stops the success callback.
                if (bankCard == null) {
                    ctxListener.onAPIDataFailure(result, "暂无消息", kBindBankCardRequestTag);
                    return;
                }
            } else if (StringUtils.isEqual(request.getRequestTag(), MemberCtr.kTidingListRequestTag)) {
                TidingListResponse response = (TidingListResponse) result;
                TidingList list = response.getResult();
                // A missing result leaves tidingList and hasMore as they were but still reports
                // success.
                if (list == null) {
                    ctxListener.onAPIDataSuccess(request.getRequestTag());
                    return;
                }
                List<Tiding> tidings = list.getNotices();
                // An empty first page returns early too, clearing the old list and hasMore.
                if (currentPage == 1 && (tidings == null || tidings.size() == 0)) {
                    tidingList = null;
                    hasMore = false;
                    ctxListener.onAPIDataSuccess(request.getRequestTag());
                    return;
                }
                // Twenty is the full-page size used here. For example, a page with 20 notices
                // keeps hasMore true, and one with 15 sets it false so paging stops.
                if (tidings != null && tidings.size() >= 20) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                // A first page replaces any notices already held, so a refresh starts over.
                if (currentPage == 1) {
                    if (tidingList == null) {
                        tidingList = new TidingList();
                    }
                    tidingList.setNotices(tidings);
                } else {
                    // Later pages append only notices not already present, by equals, so a
                    // repeated page adds no duplicates.
                    if (tidings != null) {
                        for (Tiding tiding: tidings) {
                            if (tidingList == null) {
                                tidingList = new TidingList();
                            }
                            if (tidingList.getNotices() == null) {
                                tidingList.setNotices(new ArrayList<Tiding>());
                            }
                            if (!tidingList.getNotices().contains(tiding)) {
                                tidingList.getNotices().add(tiding);
                            }
                        }
                    }
                }
            }
        }
        // Reached by all non-early-return branches, including the SMS tag and tags with no branch.
        ctxListener.onAPIDataSuccess(request.getRequestTag());
    }

    @Override
    public void onFailure(ApiResponse result, ApiRequest request, String error) {
        // Failures are not inspected; the result, error text and tag go straight to the listener.
        ctxListener.onAPIDataFailure(result, error, request.getRequestTag());
    }






    /**
     * Stamps the member with the current time in whole seconds before caching it, for later expiry
     * checks against expires_in. A null member is ignored.
     */
    public void saveMemberForExpires(Member member) {
        if (member != null) {
            // Milliseconds divided by 1000 and cast to int: for example, 5250 ms becomes 5.
            member.setCurrent_time((int) (System.currentTimeMillis() / 1000));
            MemoryCache.getInstance().setCurrentMember(member);
        }
    }

    /**
     * Used for replies that carry profile data but no session fields. A null member is ignored.
     */
    public void saveMember(Member member) {
        if (member != null ) {
            // Expects a cached current member, whose token, both keys, timestamp and expiry are
            // copied onto the new member so the session survives the replacement.
            Member user = MemoryCache.getInstance().getCurrentMember();
            member.setAccess_token(user.getAccess_token());
            member.setLemon_public_key(user.getLemon_public_key());
            member.setUser_private_key(user.getUser_private_key());
            member.setCurrent_time(user.getCurrent_time());
            member.setExpires_in(user.getExpires_in());
            MemoryCache.getInstance().setCurrentMember(member);
        }
    }

    /**
     * Builds the stored refresh token by encrypting the kept mobile and password with the RSA
     * public key from MemoryCache.
     */
    public void saveRefreshToken() {
        try {
            // The pair is joined with a vertical bar: mobile A and password B give A|B.
            String value = mobile + "|" + password;
            PublicKey publicKey = RSAUtils.loadPublicKey(GlobalUtils.stringToInputStream(MemoryCache.getInstance().getLemonPublicKey()));
            // The RSA output is Base64-encoded with the DEFAULT flag, which can insert line
            // breaks, and saved to SharedPreferences.
            String refreshToken = new String(Base64.encode(RSAUtils.encryptData(value.getBytes(), publicKey), Base64.DEFAULT));
            SharedPreferencesUtils.setRefreshToken(refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
