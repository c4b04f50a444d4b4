/*
 * Shows account fund movements, one row per BalanceDetail. It reuses the asset-detail row layout
 * and its four text views for the process name, signed amount, running balance and date. The
 * amount's colour depends on whether its text contains a minus sign. The count is null-safe, and
 * the list can be swapped through the setter without any automatic refresh.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.BalanceDetail;
import com.valbevo.lemon.android.utils.GlobalUtils;

import java.util.List;

/**
 * @ClassName: BalanceDetailAdapter.java
 * @Description: 账户资金明细
 */
public class BalanceDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<BalanceDetail> mBalanceList;

    public BalanceDetailAdapter(Context context, List<BalanceDetail> list) {
        mContext = context;
        mBalanceList = list;
    }

    public void setmBalanceList(List<BalanceDetail> mBalanceList) {
        this.mBalanceList = mBalanceList;
    }

    @Override
    public int getCount() {
        return mBalanceList == null ? 0 : mBalanceList.size();
    }

    @Override
    public Object getItem(int i) {
        return mBalanceList == null ? null : mBalanceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // This reuses assets_detail_list_item, so the holder field names follow that layout
            // and not their meaning here. assetDate shows the balance and assetEarn shows the
            // date.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.assets_detail_list_item, viewGroup, false);
            holder.assetName = (TextView) convertView.findViewById(R.id.adliAssetName);
            holder.assets = (TextView) convertView.findViewById(R.id.adliAsset);
            holder.assetDate = (TextView) convertView.findViewById(R.id.adliAssetDate);
            holder.assetEarn = (TextView) convertView.findViewById(R.id.adliAssetEarn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BalanceDetail balanceDetail = mBalanceList.get(i);
        holder.assetName.setText(balanceDetail.getProcess_name());
        holder.assets.setText(balanceDetail.getAmount());
        // A "-" anywhere in the amount text selects green. For example, "-100.00" is green and
        // "50.00" is red. The amount must be non-null because indexOf is called on it.
        if (balanceDetail.getAmount().indexOf("-") >= 0) {
            // A colour is set on both branches, so a recycled row never keeps the previous row's
            // colour.
            holder.assets.setTextColor(GlobalUtils.getColorById(R.color.font_green));
        } else {
            holder.assets.setTextColor(GlobalUtils.getColorById(R.color.font_red));
        }
        holder.assetDate.setText("余额：" + balanceDetail.getTotal_balance());
        // This reads the same list element again by index, so it is equal to balanceDetail.
        holder.assetEarn.setText(mBalanceList.get(i).getDate());
        return convertView;
    }

    public class ViewHolder {
        public TextView assetName;
        public TextView assets;
        public TextView assetDate;
        public TextView assetEarn;
    }
}
