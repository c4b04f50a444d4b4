/*
 * First step of password recovery. It takes a mobile number, optionally prefilled from the intent,
 * asks the server whether that number belongs to an account, and if it does, opens the reset
 * screen for it. When that screen comes back with RESULT_OK under RESET_MOBILE_CODE, this activity
 * returns RESULT_OK to its own caller and closes as well.
 */
package com.valbevo.lemon.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.Const;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.custorm.EditSearchTextWatcher;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 找回密码：输入手机号页面
 */
public class RetrieveActivity extends BaseActivity implements ActivityListener,
        View.OnClickListener {

    private EditText mobileEt;

    private ImageView closeIv;

    private MemberCtr memberCtr;

    /**
     * Starts as the intent extra but is replaced by the field's contents on each submit, so the
     * reset screen gets the number as edited.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_layout);
        mobile = getIntent().getStringExtra("mobile");
        initTitle();
        initView();
        memberCtr = new MemberCtr(this);
    }

    private void initTitle() {
        findViewById(R.id.titleNameTvId).setOnClickListener(this);
    }

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.mobileEtId);
        Button next = (Button) findViewById(R.id.nextBtnId);
        next.setOnClickListener(this);
        closeIv = (ImageView) findViewById(R.id.closeIvId);
        closeIv.setOnClickListener(this);
        // The watcher is attached before setText, so the prefilled number passes through it as
        // well.
        mobileEt.addTextChangedListener(new EditSearchTextWatcher(closeIv, next, 11));
        mobileEt.setText(mobile);
        // The cursor is moved to the end only when a number was prefilled.
        if (!StringUtils.isEmptyString(mobile)) {
            mobileEt.setSelection(mobile.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIvId:
                if (mobileEt != null) {
                    mobileEt.setText("");
                    closeIv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.titleNameTvId:
                finish();
                break;
            case R.id.nextBtnId:
                checkRegister();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. A cancelled or unrelated result leaves this screen open.
        if (resultCode == RESULT_OK
                && requestCode == Const.RESET_MOBILE_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RetrieveActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RetrieveActivity");
        MobclickAgent.onPause(this);
    }

    private void checkRegister() {
        mobile = mobileEt.getText().toString();
        // Only an 11-character number is sent. Anything else, including an empty field, shows the
        // mobile prompt without a request.
        if (!StringUtils.isEmptyString(mobile) && mobile.length() == 11) {
            memberCtr.sendCheckMobileRequest(mobile);
            dialog.show();
        } else {
            CustormToast.showWhiteToast(R.string.prompt_mobile_not_standard);
        }
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        if (StringUtils.isEqual(requestTag, "kCheckBankCardRequestTag")) {
            Member member = memberCtr.getMember();
            // An is_exist value of 1 opens the reset screen with the checked number. Any other
            // value shows a not-found toast.
            if (member.getIs_exist() == 1) {
                IntentUtils.entryResetMobile(this, mobile);
            } else {
                CustormToast.showWhiteToast("手机号不存在");
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag, "kCheckBankCardRequestTag")) {
            // Shows the server's error text when there is any, and otherwise a generic retry
            // message.
            if (!StringUtils.isEmptyString(error)) {
                CustormToast.showWhiteToast(error);
            } else {
                CustormToast.showWhiteToast("请求异常，请重试!");
            }
        }
        // Runs for every tag, so the dialog closes whatever request failed.
        dialog.dismiss();
    }
}
