/*
 * Registers a new account for the mobile number passed in the launching intent's "mobile" extra.
 * It requests a text verification code as soon as it opens, then collects that code, a password
 * and an optional invitation code. One TextWatcher on the code and password fields keeps the
 * register button styled and clickable only while both hold enough characters, and checkRegister
 * applies stricter checks before sending. Both requests go through MemberCtr, which answers
 * through onAPIDataSuccess or onAPIDataFailure keyed by request tag. The inherited progress dialog
 * is shown for each request and dismissed in whichever callback arrives.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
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
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.utils.popup.AlertDialog;
import com.valbevo.lemon.android.views.ClearEditText;
import com.valbevo.lemon.android.views.custorm.MessageCodeUtil;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 *通过手机号注册页面
 */
public class RegisterMobileActivity extends BaseActivity implements ActivityListener,
        View.OnClickListener {
    private TextView codeTv;

    private ClearEditText passWordEt;

    private ImageView closeIv , pwdCloseIv;

    private Button voiceBtn;

    private Button regist;

    private MemberCtr memberCtr;

    /**
     * Set only in onCreate from the intent and never edited here, so every code request and the
     * registration use the same number.
     */
    private String mobile;

    /**
     * A single instance watches both the code and the password fields, so a change in either one
     * re-evaluates both.
     */
    private TextWatcher textWatcher;

    /**
     * The pwdStr, codeStr and inviteCode fields hold snapshots of the inputs taken when
     * checkRegister runs.
     */
    private String pwdStr;

    private EditText codeEt;

    private String inviteCode;

    private CheckBox showPwdCb;

    private ClearEditText invitationEt;

    private String codeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_mobile_layout);
        MobclickAgent.onEvent(this, "ENTRY_REGISTER");
        // Must be read before initView and sendMsg. A null value, or one that is not exactly 11
        // characters long, is rejected later in checkRegister with the mobile prompt.
        mobile = getIntent().getStringExtra("mobile");
        initTitle();
        initView();
        // MemberCtr has to exist before sendMsg runs, because sendMsg sends its request through
        // it.
        memberCtr = new MemberCtr(this);
        sendMsg("txt");
    }

    private void initTitle() {
        findViewById(R.id.titleNameTvId).setOnClickListener(this);
    }

    private void initView() {
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields whichever one changed. For example, code "123" with password
                // "abcdef" keeps the button off because 3 < 4, and typing a fourth digit turns it
                // on.
                String code = codeEt.getText().toString();
                String pwd = passWordEt.getText().toString();
                if (!StringUtils.isEmptyString(code)
                        && !StringUtils.isEmptyString(pwd) && code.length() >= 4
                        && pwd.length() >= 6) {
                    setButtonView(true);
                } else {
                    setButtonView(false);
                }
            }
        };
        codeEt = (EditText) findViewById(R.id.codeEtId);
        closeIv = (ImageView) findViewById(R.id.closeIvId);
        closeIv.setOnClickListener(this);
        codeEt.addTextChangedListener(textWatcher);
        invitationEt = (ClearEditText) findViewById(R.id.invitationEt);
        // The invitation field has a clear button but no watcher, because it never affects whether
        // the button is enabled.
        invitationEt.setClearBtn(findViewById(R.id.invitationCloseIvId));
        passWordEt = (ClearEditText) findViewById(R.id.pwdEtId);
        passWordEt.setClearBtn(findViewById(R.id.pwdCloseIvId));
        pwdCloseIv = (ImageView) findViewById(R.id.pwdCloseIvId);
        pwdCloseIv.setOnClickListener(this);
        passWordEt.addTextChangedListener(textWatcher);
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
        TextView agreementTv = (TextView) findViewById(R.id.agreementTvId);
        agreementTv.setText(GlobalUtils.registerSpannableString("注册即同意", "《柠檬理财服务协议》",
                R.color.white, R.color.finance_yellow, 1.0f, 1.0f));
        agreementTv.setOnClickListener(this);
        voiceBtn = (Button) findViewById(R.id.voiceTvId);
        voiceBtn.setOnClickListener(this);
        codeTv = (TextView) findViewById(R.id.codeBtnId);
        codeTv.setOnClickListener(this);
        regist = (Button) findViewById(R.id.registerBtnId);
        // The listener must be set before the setButtonView(false) call below, because
        // setOnClickListener makes the view clickable again and would undo the disabling.
        regist.setOnClickListener(this);
        setButtonView(false);
    }

    /**
     * Switches both the look (yellow background with black text, or gray with white text) and
     * clickability. Turning clickability off is what keeps taps from reaching checkRegister.
     */
    private void setButtonView(boolean enabled) {
        regist.setBackgroundResource(enabled ? R.drawable.finance_yellow
                : R.drawable.button_gray);
        regist.setTextColor(enabled ? GlobalUtils.getColorById(R.color.font_black)
                : GlobalUtils.getColorById(R.color.white));
        regist.setClickable(enabled);
    }

    /**
     * type is "txt" for a text message or "voice" for a call. The fixed "register" argument is
     * what separates this request from the reset screen's "forgotPwd". The dialog is shown first
     * and closed by either callback.
     */
    private void sendMsg(String type) {
        dialog.show();
        memberCtr.sendGetSMSVerifyCodeRequest(mobile,
                "register", type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIvId:
                if (codeEt != null) {
                    // Clearing the text fires the watcher, which disables the register button
                    // again.
                    codeEt.setText("");
                    closeIv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.codeBtnId:
                sendMsg("txt");
                break;
            case R.id.titleNameTvId:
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
                new AlertDialog(this).builder().setMsg("正在通过语音电话获取验证码，\n请保持手机通畅")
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
            case R.id.agreementTvId:
                // The agreement page opens only after the config info has been cached. Before
                // that, a tap does nothing.
                if (MemoryCache.getInstance().getConfigInfo() != null) {
                    IntentUtils.entryWebView(RegisterMobileActivity.this, "",
                            MemoryCache.getInstance().getConfigInfo()
                                    .getRegister_agreement_url());
                }
                break;
        }
    }

    private void showConfirm() {
        new AlertDialog(this).builder().setMsg("是否放弃注册？")
                .setPositiveButton("继续注册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setNegativeButton("放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterMobileActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterMobileActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Checks run in this order: the mobile is exactly 11 characters, the code is exactly 4, and
     * the password passes StringUtils.checkInputStr. The first failure shows its prompt and stops.
     * For example, a code of "12345" enables the button (length ≥ 4) but is rejected here. The
     * invitation code is sent exactly as typed, even when empty.
     */
    private void checkRegister() {
        pwdStr = passWordEt.getText().toString();
        codeStr = codeEt.getText().toString();
        inviteCode = invitationEt.getText().toString();
        if (!StringUtils.isEmptyString(mobile) && mobile.length() == 11) {
            if (StringUtils.isEmptyString(codeStr) || codeStr.length() != 4) {
                CustormToast.showWhiteToast(R.string.prompt_code_not_standard);
                return;
            }
            if (!StringUtils.checkInputStr(pwdStr)) {
                CustormToast.showWhiteToast(R.string.prompt_password_not_standard);
                return;
            }
            // The request is sent before the dialog is shown. Both callbacks dismiss the dialog.
            memberCtr.sendMobileRegisterRequest(mobile, codeStr, pwdStr, inviteCode);
            dialog.show();
        } else {
            CustormToast.showWhiteToast(R.string.prompt_mobile_not_standard);
        }
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        // On success it logs the event, returns RESULT_OK, finishes, and then opens the
        // gesture-password screen using this activity as the context.
        if (StringUtils.isEqual(requestTag, "kMobileRegisterRequestTag")) {
            MobclickAgent.onEvent(this, "REGISTER_SUCCESS");
            setResult(RESULT_OK);
            finish();
            IntentUtils.entryGesturePwd(this);
        } else if (StringUtils.isEqual(requestTag, "kGetSMSVerifyCodeRequestTag")) {
            // After a code has been sent, the code and voice buttons are handed to
            // MessageCodeUtil, and a dialog shows the number the code went to.
            MessageCodeUtil.getInstance().sendMsg(codeTv, voiceBtn, 1);
            new AlertDialog(this).builder().setMsg(getString(R.string.sendMobileCode) + "\n" + mobile)
                    .setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        // Runs for every tag, including unrecognised ones, so the dialog never stays open after a
        // success callback.
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag, "kMobileRegisterRequestTag")) {
            showError(error);
        } else if (StringUtils.isEqual(requestTag, "kGetSMSVerifyCodeRequestTag")) {
            showError(error);
            // Only a failed code request calls setFinishView. A failed registration shows the
            // error only.
            MessageCodeUtil.getInstance().setFinishView();
        }
        dialog.dismiss();
    }
}
