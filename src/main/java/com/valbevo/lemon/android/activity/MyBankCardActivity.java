/*
 * Shows the signed-in member's bound bank cards, or a prompt to add one when none are bound.
 * initView builds the screen from the member held in MemoryCache. Each onResume asks MemberCtr for
 * fresh user info, and a successful reply runs initView again so the screen is rebuilt from the
 * cached member. A failed reply is passed to showError.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.BankCardAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Member;
import com.valbevo.lemon.android.service.MemberCtr;
import com.valbevo.lemon.android.utils.IntentUtils;
import com.valbevo.lemon.android.utils.MemoryCache;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.webservices.ApiResponse;

/**
 * 类描述：我的银行卡
 */
public class MyBankCardActivity extends BaseActivity implements ActivityListener, View.OnClickListener {

    private ListView bankcardListLv;
    private TextView addBankTv;
    private MemberCtr memberCtr;

    private BankCardAdapter bankCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_layout);
        initTitle();
        initView();
        memberCtr = new MemberCtr(this);

    }

    public void initTitle() {

        setTitle(R.string.title_my_bank_card);

    }

    private void initView() {

        // Assumes a current member is cached; a null member would throw at the card check below.
        Member member = MemoryCache.getInstance().getCurrentMember();

        addBankTv = (TextView) findViewById(R.id.addBankTvId);
        bankcardListLv = (ListView) findViewById(R.id.bankcardListLvId);

        // A null or empty card list shows the add prompt and hides the list. Otherwise a new
        // adapter is built every time this method runs.
        if (member.getBind_bank_card() != null && member.getBind_bank_card().size()>0) {
            addBankTv.setVisibility(View.GONE);
            bankcardListLv.setVisibility(View.VISIBLE);
            bankCardAdapter = new BankCardAdapter(this, member.getBind_bank_card());
            bankcardListLv.setAdapter(bankCardAdapter);
        } else {
            addBankTv.setVisibility(View.VISIBLE);
            bankcardListLv.setVisibility(View.GONE);

            // The add listener is attached only in the empty branch, so the add screen opens only
            // when no card is bound.
            findViewById(R.id.addBankRel).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBankRel:
                IntentUtils.entryBankCardAdd(this);
                break;

            default:
                break;
        }
    }

    /**
     * 刷新用户信息
     */
    private void loadData() {
        memberCtr.sendUserInfoRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyBankCardActivity");  //统计页面
        MobclickAgent.onResume(this);

        // Runs on every resume, including the first, so each reply rebuilds the view.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyBankCardActivity");  //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onAPIDataSuccess(final String requestTag) {
        if (StringUtils.isEqual(requestTag,"kUserInfoRequestTag")) {
            initView();
        }

        // The dialog is dismissed whatever the tag.
        dialog.dismiss();
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, final String error, final String requestTag) {
        if (StringUtils.isEqual(requestTag,"kUserInfoRequestTag")) {
            showError(error);
        }
        dialog.dismiss();
    }

}
