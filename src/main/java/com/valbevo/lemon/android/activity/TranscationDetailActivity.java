/*
 * Shows the detail of one transaction record passed in by the caller. onCreate reads the Order
 * extra and asks AssetsCtr for that record's detail by id. When the kTranscationDetailRequestTag
 * reply succeeds, the detail's list fills the ListView and its status sets the result title and
 * icon. A failed reply, or one with no detail, only shows a toast and leaves the views as laid
 * out.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.ItemDescAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.mode.TranscationDetailItem;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.webservices.ApiResponse;

public class TranscationDetailActivity extends BaseActivity implements ActivityListener {
    /**
     * 流水详情
     */
    private ListView transactionDetailLv;

    /**
     * 流水结果
     */
    private TextView tdmResultTitle;

    private ImageView tdmResultIcon;

    /**
     * 流水对象
     */
    private Order transcationRecord;

    /**
     * 流水详情对象
     */
    private TranscationDetailItem transcationDetailItem;

    private AssetsCtr assetsCtr;

    private boolean hasFocus = false;

    /**
     * 数据加载完毕标志
     */
    private boolean dataLoadDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transcation_detail_main);
        assetsCtr = new AssetsCtr(this);
        // The intent must carry a serialized Order under "transcationRecord"; loadData calls getId
        // on it with no null check.
        transcationRecord = (Order) getIntent().getSerializableExtra("transcationRecord");
        setTitle(R.string.transcationDetail);
        initView();
        // Runs after initView because the reply handler writes into the views that initView looks
        // up.
        loadData();
    }

    private void loadData() {
        assetsCtr.sendPostTranscationDetail(transcationRecord.getId());
    }

    private void initView() {
        transactionDetailLv = (ListView) findViewById(R.id.transactionDetailLv);
        tdmResultTitle = (TextView) findViewById(R.id.tdmResultTitle);
        tdmResultIcon = (ImageView) findViewById(R.id.tdmResultIcon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TranscationDetailActivity");// 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TranscationDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        if (StringUtils.isEqual(requestTag, "kTranscationDetailRequestTag")) {
            transcationDetailItem = assetsCtr.getTranscationDetailItem();
            // A null detail from getTranscationDetailItem is treated as a failed request even
            // though the tag matched.
            if (transcationDetailItem == null) {
                CustormToast.showToast("请求异常，请重试!");
            } else {
                transactionDetailLv.setAdapter(new ItemDescAdapter(this, transcationDetailItem.getList(), 1));
                // Called after setAdapter so the height helper works from the new rows.
                GlobalUtils.setListViewHeightBasedOnChildren(transactionDetailLv, 0);
                tdmResultTitle.setText(transcationDetailItem.getRecord_status_name());
                tdmResultIcon.setImageResource(getIconResId());
                // Set only on this successful path; failures leave it false.
                dataLoadDone = true;
            }
        }
    }

    /**
     * Maps the detail's record status to an icon: 1 and 4 give pic_chenggong, 2 gives
     * pic_querenzhong, and any other value, for example 3 or 0, keeps the default pic_shibai. It
     * reads transcationDetailItem, so it is valid only after a successful reply has set that
     * field.
     */
    public int getIconResId() {
        int id = R.drawable.pic_shibai;
        switch (transcationDetailItem.getRecord_status()) {
            case 1:
                id = R.drawable.pic_chenggong;
                break;
            case 2:
                id = R.drawable.pic_querenzhong;
                break;
            case 4:
                id = R.drawable.pic_chenggong;
                break;
        }
        return id;
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        // The server's message is used when present. Unlike the success path, a failure leaves
        // dataLoadDone false and the views untouched.
        if (StringUtils.isEqual(requestTag, "kTranscationDetailRequestTag")) {
            if (!StringUtils.isEmptyString(error)) {
                CustormToast.showToast(error);
            } else {
                CustormToast.showToast("请求异常，请重试!");
            }
        }
    }

}
