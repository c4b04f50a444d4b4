/*
 * Runs a two-step phone number change. First the user proves identity with name, ID card and login
 * password. Then ModifyPhoneFragment collects the new number and SMS code and calls back into this
 * activity. AssetsCtr sends the identity check and the change request, and MemberCtr sends the SMS
 * code request. Every reply returns through onAPIDataSuccess or onAPIDataFailure, which tell
 * requests apart by tag. A confirm result of "1" adds the fragment over the form, and a change
 * result of "1" closes the page.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class ModifyPhoneActivity extends FragmentActivity implements View.OnClickListener, ActivityListener {

    /**
     * Created on the first passed identity check and reused if that check passes again.
     */
    private ModifyPhoneFragment fragment;
    private View back;
    private ClearEditText nameEt, idcardEt, pwdEt; // 姓名，身份证，登录密码
    private String name, idcard, loginPwd;

    private AssetsCtr assetsCtr;
    private MemberCtr memberCtr;
    private String confirmResult, modifyResult; // 身份验证结果，修改手机结果
    /**
     * state only records which step is active: it starts at the identity step and becomes
     * STATE_MODIFY when the fragment is added.
     */
    private final int STATE_CONFIRM = 0, STATE_MODIFY = 1;
    private int state = STATE_CONFIRM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_phone_main);

        assetsCtr = new AssetsCtr(this);
        memberCtr = new MemberCtr(this);

        initTitle();
        initView();
    }

    /**
     * This activity extends FragmentActivity, so it wires the back icon and title text from its
     * own layout.
     */
    private void initTitle() {
        back = findViewById(R.id.backIvId);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.titleNameTvId)).setText(R.string.title_modifyPhone);
    }

    private void initView() {
        // 姓名
        View tempView = findViewById(R.id.nameRoot);
        tempView.setOnClickListener(this);
        ((TextView) tempView.findViewById(R.id.titleTvId)).setText("姓名：");
        nameEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        nameEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        nameEt.setHint(R.string.input_name);
        nameEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));

        // 身份证
        tempView = findViewById(R.id.idcardRoot);
        TextView idcardTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        idcardTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        idcardTitleTv.setText("身份证:");
        idcardEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        idcardEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        idcardEt.setHint(R.string.input_identity);
        // 登录密码
        tempView = findViewById(R.id.pwdRoot);
        TextView pwdTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        pwdTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        pwdTitleTv.setText("登录密码:");
        pwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        pwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        // Only the password field masks its input; the name and ID card fields show plain text.
        pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwdEt.setHint(R.string.input_pwd);

        findViewById(R.id.nextStep).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextStep:
                checkInfo();
                break;
            case R.id.backIvId:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 验证填入的信息
     */
    private void checkInfo() {
        name = nameEt.getText().toString();
        idcard = idcardEt.getText().toString();
        loginPwd = pwdEt.getText().toString();

        // Each toast reuses the field's hint string as its prompt, and the first empty field wins.
        if (StringUtils.isEmptyString(name)) {
            CustormToast.showToast(R.string.input_name);
        } else if (StringUtils.isEmptyString(idcard)) {
            CustormToast.showToast(R.string.input_identity);
        } else if (StringUtils.isEmptyString(loginPwd)) {
            CustormToast.showToast(R.string.input_old_pwd);
        } else {
            // Only the ID card and password are sent; the name is checked for emptiness but not
            // passed on.
            assetsCtr.sendPostModifyPhoneConfirm(idcard, loginPwd);
        }
    }

    /**
     * 转到用新手机确认页面
     */
    private void gotoConfirmNewPhone() {
        if (fragment == null) {
            fragment = new ModifyPhoneFragment();
        }
        // The fragment is added without addToBackStack, so pressing back leaves the activity
        // rather than returning to the identity form.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment).commit();
        setState(STATE_MODIFY);
    }

    /**
     * 请求修改手机号码
     */
    public void modifyPhone(String num, String code) {
        // Called by the fragment after its own checks; the reply arrives under
        // kModifyPhoneRequestTag.
        assetsCtr.sendPostModifyPhone(num, code);
    }

    public void requestCode(String mobile) {
        // Requests a text SMS code for the "modifyMobile" purpose; a successful reply reaches the
        // fragment through codeHaveSent.
        memberCtr.sendGetSMSVerifyCodeRequest(mobile, "modifyMobile", "txt");
    }

    private void setState(int state) {
        this.state = state;
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        if (StringUtils.isEqual(requestTag, "kModifyPhoneConfirmRequestTag")) {
            confirmResult = assetsCtr.getConfirmResult();
            // Only the exact string "1" counts as a pass; null or any other value shows the retry
            // toast.
            if (confirmResult != null && confirmResult.equals("1")) {
                gotoConfirmNewPhone();
            } else {
                CustormToast.showToast("验证失败，请重试!");
            }
        } else if (StringUtils.isEqual(requestTag, "kModifyPhoneRequestTag")) {
            modifyResult = assetsCtr.getModifyResult();
            if (modifyResult != null && modifyResult.equals("1")) {
                CustormToast.showToast("修改手机成功!");
                finish();
            } else {
                CustormToast.showToast("修改失败，请重试!");
            }
        } else if (StringUtils.isEqual(requestTag, "kGetSMSVerifyCodeRequestTag")) {
            // The countdown starts only while the fragment is visible; otherwise the reply is
            // dropped.
            if (fragment != null && fragment.isVisible()) {
                fragment.codeHaveSent(true);
            }
        } else {
            // An unrecognised tag is reported to the user as a request error.
            CustormToast.showToast("请求异常，请重试!");
        }
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        // Failures are not filtered by tag, so any failed request shows the server's error or a
        // generic retry message.
        if (!StringUtils.isEmptyString(error)) {
            CustormToast.showToast(error);
        } else {
            CustormToast.showToast("请求异常，请重试!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ModifyPhoneActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ModifyPhoneActivity");
        MobclickAgent.onResume(this);
    }
}
