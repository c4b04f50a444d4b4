/*
 * Lets a signed-in user change a password by typing the old one and the new one twice. onCreate
 * builds the three masked input rows and creates the MemberCtr that sends the request. Tapping the
 * confirm button runs checkRegister, which checks the input before calling
 * sendModifyPasswordRequest. The reply arrives through the ActivityListener callbacks, which act
 * only on the kModifyPasswordRequestTag tag and dismiss the inherited dialog in every case.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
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

public class TradePasswrodActivity extends BaseActivity implements ActivityListener, View.OnClickListener {

    private ClearEditText oldPwdEt;
    private ClearEditText newPwdEt;
    private ClearEditText confirmPwdEt;

    /**
     * Snapshots of the three fields, taken again by checkRegister on each confirm tap; they are
     * not updated while the user types.
     */
    private String oldStr;
    private String newPwdStr;
    private String confirmPwdStr;

    private MemberCtr memberCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_password_layout);

        initTitle();
        initView();
        // Given this activity, which implements ActivityListener and handles the
        // kModifyPasswordRequestTag replies below.
        memberCtr = new MemberCtr(this);
    }

    public void initTitle() {
        setTitle(R.string.title_modify_pwd);
    }

    private void initView() {
        // Each of the three rows reuses the same inner layout, so its title, edit text and clear
        // button are looked up inside that row's own view by the shared ids titleTvId, nameEtId
        // and cewlCloseIvId.
        View tempView = findViewById(R.id.oldPwdIcId);
        tempView.setOnClickListener(this);
        ((TextView) tempView.findViewById(R.id.titleTvId)).setText("旧密码:");
        oldPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        oldPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        oldPwdEt.setHint(R.string.input_old_pwd);
        // Masks the typed characters; the same transformation is applied to all three fields.
        oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPwdEt.setTextColor(GlobalUtils.getColorById(R.color.font_black));

        tempView = findViewById(R.id.newPwdIcId);
        TextView newPwdTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        newPwdTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        newPwdTitleTv.setText("新密码:");
        newPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        newPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEt.setHint(R.string.input_new_pwd);

        tempView = findViewById(R.id.confirmPwd);
        TextView confirmPwdTitleTv = (TextView) tempView.findViewById(R.id.titleTvId);
        confirmPwdTitleTv.setTextColor(GlobalUtils.getColorById(R.color.font_black));
        confirmPwdTitleTv.setText("确认新密码:");
        confirmPwdEt = (ClearEditText) tempView.findViewById(R.id.nameEtId);
        confirmPwdEt.setClearBtn(tempView.findViewById(R.id.cewlCloseIvId));
        confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEt.setHint(R.string.input_confirm_pwd);

        // onClick handles only the confirm button; the listener set on the old-password row
        // matches no case there.
        findViewById(R.id.confirmBtnId).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtnId:
                checkRegister();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics pages are reported under the name ModifyPasswrodActivity, not this class's
        // name, so this screen's stats appear under that label.
        MobclickAgent.onPageStart("ModifyPasswrodActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ModifyPasswrodActivity");// 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);

    }

    /**
     * Checks run in a fixed order and stop at the first problem: empty old password, empty new
     * password, empty confirmation, then new and confirmation differing. Each case shows its own
     * toast, and the request is sent only when all of them pass. Example: old "a", new "b1",
     * confirm "b2" passes the empty checks and stops at the mismatch toast without calling
     * MemberCtr.
     */
    private void checkRegister() {
        oldStr = oldPwdEt.getText().toString();

        newPwdStr = newPwdEt.getText().toString();
        confirmPwdStr = confirmPwdEt.getText().toString();

        if (StringUtils.isEmptyString(oldStr)) {
            CustormToast.showToast(R.string.prompt_old_password_not_standard);
            return;
        } else if (StringUtils.isEmptyString(newPwdStr)) {
            CustormToast.showToast(R.string.prompt_new_password_not_standard);
            return;
        } else if (StringUtils.isEmptyString(confirmPwdStr)) {
            CustormToast.showToast(R.string.prompt_confirm_password_not_standard);
            return;
        } else if (!StringUtils.isEqual(newPwdStr, confirmPwdStr)) {
            CustormToast.showToast(R.string.prompt_password_equals_standard);
        } else {
            memberCtr.sendModifyPasswordRequest(oldStr, newPwdStr);
        }

    }

    @Override
    public void onAPIDataSuccess(String requestTag) {

        // On success the screen closes; a success for any other tag leaves it open but still
        // dismisses the dialog.
        if (StringUtils.isEqual(requestTag, "kModifyPasswordRequestTag")) {
            CustormToast.showToast("密码修改成功");
            finish();
        }
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag, "kModifyPasswordRequestTag")) {
            // Uses the server's error text, or a generic retry message when that text is empty.
            if (!StringUtils.isEmptyString(error)) {
                CustormToast.showToast(error);
            } else {
                CustormToast.showToast("修改失败，请重试!");
            }
        }

        dialog.dismiss();
    }

}
