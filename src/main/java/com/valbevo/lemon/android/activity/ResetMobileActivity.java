/*
 * Resets the password for the mobile number passed in the intent's "mobile" extra. It requests a
 * text code as soon as it opens, then sends the number, a four-character code and a new password
 * through MemberCtr. Results come back by request tag, and a successful reset returns RESULT_OK
 * and closes. Unlike the registration screen, it has no invitation field and no watcher on the
 * submit button, so all validation happens in checkRegister.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.views.custorm.MessageCodeUtil;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 重置密码页面
 *
 */
public class ResetMobileActivity extends BaseActivity implements ActivityListener,
        View.OnClickListener {
    private TextView codeTv;

    private ClearEditText passWordEt;

    private ImageView closeIv , pwdCloseIv;

    private Button voiceBtn;

    private MemberCtr memberCtr;

    private String mobile;

    private EditText codeEt;

    private String codeStr;

    private CheckBox showPwdCb;

    private String pwdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_mobile_layout);
        // Must be set before sendMsg below uses it. checkRegister rejects a null value or one that
        // is not 11 characters.
        mobile = getIntent().getStringExtra("mobile");
        initTitle();
        initView();
        // Created before the first sendMsg call, which depends on it to send the code request.
        memberCtr = new MemberCtr(this);
        sendMsg("txt");
    }

    private void initTitle() {
        findViewById(R.id.titleNameTvId).setOnClickListener(this);
    }

    private void initView() {
        codeEt = (EditText) findViewById(R.id.codeEtId);
        closeIv = (ImageView) findViewById(R.id.closeIvId);
        closeIv.setOnClickListener(this);
        passWordEt = (ClearEditText) findViewById(R.id.pwdEtId);
        passWordEt.setClearBtn(findViewById(R.id.pwdCloseIvId));
        pwdCloseIv = (ImageView) findViewById(R.id.pwdCloseIvId);
        pwdCloseIv.setOnClickListener(this);
        showPwdCb = (CheckBox) findViewById(R.id.showPwdCbId);
        showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passWordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passWordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passWordEt.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = passWordEt.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        voiceBtn = (Button) findViewById(R.id.voiceTvId);
        voiceBtn.setOnClickListener(this);
        codeTv = (TextView) findViewById(R.id.codeBtnId);
        codeTv.setOnClickListener(this);
        // Nothing ever disables this button, so every tap runs checkRegister.
        findViewById(R.id.registerBtnId).setOnClickListener(this);
    }

    /**
     * Same as the registration request except for the "forgotPwd" argument. type is "txt" or
     * "voice".
     */
    private void sendMsg(String type) {
        dialog.show();
        memberCtr.sendGetSMSVerifyCodeRequest(mobile,
                "forgotPwd", type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIvId:
                if (codeEt != null) {
                    // Clears the code input and hides its clear icon.
                    codeEt.setText("");
                    closeIv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.codeBtnId:
                sendMsg("txt");
                break;
            case R.id.titleNameTvId:
                // Back returns RESULT_CANCELED, so the caller stays open, unlike after a
                // successful reset.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.pwdCloseIvId:
                if (passWordEt != null) {
                    passWordEt.setText("");
                    pwdCloseIv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.voiceTvId:
                // A voice code is requested only when the user confirms. The cancel handler runs
                // nothing.
                new AlertDialog(this).builder().setMsg("您将收到400-0000-000的\n验证电话，请接听")
                        .setNegativeButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).setPositiveButton(
                                "好的", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendMsg("voice");
                                    }
                                }).show();
                break;
            case R.id.registerBtnId:
                checkRegister();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResetMobileActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetMobileActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Checks run in order: the mobile is exactly 11 characters, the code is exactly 4, and the
     * password is non-empty with at least 6 characters. For example, "abc12" (5 characters) shows
     * the password prompt, while "abc123" is accepted. This password rule is a plain length check,
     * not the checkInputStr rule used at registration.
     */
    private void checkRegister() {

        pwdStr = passWordEt.getText().toString();
        codeStr = codeEt.getText().toString();
        if (!StringUtils.isEmptyString(mobile) && mobile.length() == 11) {
            if (StringUtils.isEmptyString(codeStr) || codeStr.length() != 4) {
                CustormToast.showWhiteToast(R.string.prompt_code_not_standard);
                return;
            }
            if (StringUtils.isEmptyString(pwdStr) || pwdStr.length() < 6) {
                CustormToast.showWhiteToast(R.string.prompt_password_not_standard);
                return;
            }
            // The request is sent first and the dialog shown afterwards. The success callback
            // dismisses it.
            memberCtr.sendForgetPasswordRequest(mobile, codeStr, pwdStr);
            dialog.show();
        } else {
            CustormToast.showWhiteToast(R.string.prompt_mobile_not_standard);
        }
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        // A successful reset returns RESULT_OK to the caller and closes this screen.
        if (StringUtils.isEqual(requestTag, "kForgetPasswordRequestTag")) {
            setResult(RESULT_OK);
            finish();
        } else if (StringUtils.isEqual(requestTag, "kGetSMSVerifyCodeRequestTag")) {
            // Hands the code and voice buttons to MessageCodeUtil, then re-enables codeTv after
            // that call.
            MessageCodeUtil.getInstance().sendMsg(codeTv, voiceBtn, 1);
            codeTv.setEnabled(true);
            new AlertDialog(this).builder().setMsg(getString(R.string.sendMobileCode) + "\n" + mobile)
                    .setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        // Runs for any tag, so the dialog closes after every success callback.
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag, "kForgetPasswordRequestTag")) {
            showError(error);
        } else if (StringUtils.isEqual(requestTag, "kGetSMSVerifyCodeRequestTag")) {
            // Both tags show the server error. Only a failed code request also calls setFinishView
            // on the shared MessageCodeUtil.
            showError(error);
            MessageCodeUtil.getInstance().setFinishView();
        }
    }
}
