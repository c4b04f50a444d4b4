/*
 * Lets a signed-in user change the login password. initView sets up three labelled password rows
 * and the confirm button. On a tap, checkRegister validates the input and, only when it is valid,
 * shows the dialog and asks MemberCtr to send the request. MemberCtr reports back through the
 * ActivityListener callbacks, which match the request tag, show the outcome as a toast, close the
 * page on success and dismiss the dialog in both cases. Page start and end are reported to
 * MobclickAgent on resume and pause.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 类描述：登录密码修改
 */
public class ModifyPasswrodActivity extends BaseActivity implements ActivityListener, View.OnClickListener {

    private ClearEditText oldPwdEt, newPwdEt, confirmPwdEt;
    private String oldStr, newPwdStr, confirmPwdStr;

    /**
     * Built with this activity as its listener, so the results of its requests arrive in
     * onAPIDataSuccess and onAPIDataFailure.
     */
    private MemberCtr memberCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_layout);
        initTitle();
        initView();
        memberCtr = new MemberCtr(this);
    }

    public void initTitle() {

        setTitle(R.string.title_modify_pwd);

    }

    /**
     * All three rows use the same ids (titleTvId, nameEtId, cewlCloseIvId), so each lookup is
     * scoped to that row's root view rather than the whole activity.
     */
    private void initView() {
        // 设置旧密码
        View tempView = findViewById(R.id.oldPwdIcId);
        // The row root gets this listener, but onClick ignores every id except the confirm button,
        // so a tap on the row does nothing.
        tempView.setOnClickListener(this);
        ((TextView) tempView.findViewById(R.id.titleTvId)).setText("旧密码:");
        oldPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        oldPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        oldPwdEt.setHint(R.string.input_old_pwd);
        // The text class combined with the password variation makes the field mask what is typed.
        oldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPwdEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));

        // 设置新密码
        tempView = findViewById(R.id.newPwdIcId);
        TextView newPwdTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        newPwdTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        newPwdTitleTv.setText("新密码:");
        newPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        newPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEt.setHint(R.string.input_new_pwd);
        newPwdEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));

        // 设置确认密码
        tempView = findViewById(R.id.confirmPwd);
        TextView confirmPwdTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        confirmPwdTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        confirmPwdTitleTv.setText("确认新密码:");
        confirmPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        confirmPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEt.setHint(R.string.input_confirm_pwd);
        confirmPwdEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));

        findViewById(R.id.confirmBtnId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtnId:
                checkRegister();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ModifyPasswrodActivity");  //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ModifyPasswrodActivity");  //统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * 修改密码操作
     */
    private void checkRegister() {
        oldStr = oldPwdEt.getText().toString();
        newPwdStr = newPwdEt.getText().toString();
        confirmPwdStr = confirmPwdEt.getText().toString();
        // Checks run in order and stop at the first failure, each with its own toast. For example,
        // old "a", new "b" and confirm "c" pass the three emptiness checks and then fail the match
        // check.
        if (StringUtils.isEmptyString(oldStr)) {
            CustormToast.showToast(R.string.prompt_old_password_not_standard);
        } else if (StringUtils.isEmptyString(newPwdStr)) {
            CustormToast.showToast(R.string.prompt_new_password_not_standard);
        } else if (StringUtils.isEmptyString(confirmPwdStr)) {
            CustormToast.showToast(R.string.prompt_confirm_password_not_standard);
        } else if (!StringUtils.isEqual(newPwdStr,confirmPwdStr)) {
            CustormToast.showToast(R.string.prompt_password_equals_standard);
        }else {
            // The dialog is shown only when a request is actually sent; both callbacks dismiss it.
            dialog.show();
            memberCtr.sendModifyPasswordRequest(oldStr,newPwdStr);
        }
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        // Only the password request tag leads to the success toast and finish(); any other tag
        // just dismisses the dialog.
        if (StringUtils.isEqual(requestTag,"kModifyPasswordRequestTag")) {
            CustormToast.showToast("密码修改成功");
            finish();
        }
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag,"kModifyPasswordRequestTag")) {
            // The server's error text is shown when present; an empty one falls back to a generic
            // retry message.
            if (!StringUtils.isEmptyString(error)) {
                CustormToast.showToast(error);
            } else {
                CustormToast.showToast("修改失败，请重试!");
            }
        }
        dialog.dismiss();
    }
}
