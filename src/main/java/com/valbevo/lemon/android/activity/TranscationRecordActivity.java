/*
 * Lists the user's transaction records with pull-to-refresh and load-more paging. loadData asks
 * AssetsCtr for a page of 20 rows. The reply comes back through the ActivityListener callbacks,
 * which switch between the empty view and the list; the adapter is created once and refreshed on
 * later replies. AssetsCtr holds the paging state, isHasMore and getCurrentPage, which both the
 * scroll listener and setXListViewState read to decide whether another page can be fetched.
 */
package com.valbevo.lemon.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.adapter.TranscationRecordAdapter;
import com.valbevo.lemon.android.listener.ActivityListener;
import com.valbevo.lemon.android.mode.Order;
import com.valbevo.lemon.android.service.AssetsCtr;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshBase;
import com.valbevo.lemon.android.views.pulltorefresh.PullToRefreshListView;
import com.valbevo.lemon.android.webservices.ApiResponse;

import java.util.List;
import java.util.Map;

public class TranscationRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, ActivityListener {

    private PullToRefreshListView pullRefreshListView;
    private TranscationRecordAdapter adapter;

    private View loadingView;
    private View emptyView;

    private AssetsCtr assetsCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transcation_record_main);
        assetsCtr = new AssetsCtr(this);
        setTitle(R.string.title_transcationrecord);
        initView();
        // The first load always asks for page 1.
        loadData(1);
    }

    private void initView() {
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listLvId);

        pullRefreshListView.setOnItemClickListener(this);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top reloads from page 1.
                loadData(1);
            }
        });

        pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Paging follows AssetsCtr's state: with getCurrentPage at 2 and isHasMore true,
                // reaching the last row requests page 3; with isHasMore false nothing is sent.
                if (assetsCtr.isHasMore()) {
                    loadData(assetsCtr.getCurrentPage() + 1);
                }
            }
        });

        emptyView = findViewById(R.id.listEmptyLLId);
        ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(R.string.no_transcationrecord);
        ((ImageView) emptyView.findViewById(R.id.list_empty_image)).setBackgroundResource(R.drawable.money_no_data);
        loadingView = findViewById(R.id.listLoadingLLId);
    }

    private void loadData(int page) {
        // Page size is fixed at 20 rows for both refresh and load-more.
        assetsCtr.sendPostTranscationRecord(page, 20);

    }

    /**
     * Allows pulling from the end only while more pages exist, otherwise only from the start. It
     * then calls onRefreshComplete, which is why it runs after both success and failure replies.
     */
    private void setXListViewState() {
        pullRefreshListView.setMode(assetsCtr.isHasMore() ? PullToRefreshBase.Mode.BOTH
                : PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.onRefreshComplete();
    }

    /**
     * State codes: 0 shows only the loading view, 1 only the empty view, 2 only the list; any
     * other value changes nothing.
     */
    private void setViewState(int state) {
        switch (state) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                pullRefreshListView.setVisibility(View.GONE);
                break;
            case 1:
                loadingView.setVisibility(View.GONE);
                pullRefreshListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            case 2:
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                pullRefreshListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onAPIDataSuccess(String requestTag) {
        if (StringUtils.isEqual(requestTag, "kTranscationRecordRequestTag")) {
            // Records arrive as a map from String keys to lists of Order; a null or empty map
            // counts as no data.
            Map<String, List<Order>> list = assetsCtr.getTranscationRecords();
            if (list == null || list.size() == 0) {
                setViewState(1);
            } else {
                setViewState(2);
                // The adapter is created on the first non-empty reply and reused afterward, with
                // setList replacing its whole map before notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new TranscationRecordAdapter(this, list);
                    pullRefreshListView.setAdapter(adapter);
                } else {
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }

            }
            setXListViewState();
        } else {
            // A success for any other tag also switches to the empty view, without changing the
            // list mode.
            setViewState(1);
        }
    }

    @Override
    public void onAPIDataFailure(ApiResponse result, String error, String requestTag) {
        if (StringUtils.isEqual(requestTag, "kTranscationRecordRequestTag")) {
            // The error text is shown only for the record request, but a failure with any tag
            // resets the empty view and the list mode.
            showError(error);
        }
        setViewState(1);
        setXListViewState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TranscationRecordActivity");// 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TranscationRecordActivity");
        MobclickAgent.onResume(this);
    }

}
