/*
 * Feeds a list view with one row per Asset, showing its name, total money, expiry date and a
 * two-part accumulated-earnings label. The asset list is held by reference and can be replaced
 * through the setter. The setter does not call notifyDataSetChanged, so the list view updates only
 * when the caller asks it to. Rows keep their looked-up text views in a ViewHolder stored on the
 * row's tag, so a recycled row skips the findViewById calls.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Asset;
import com.valbevo.lemon.android.utils.GlobalUtils;

import java.util.List;

/**
 * @ClassName: AssetsDetailAdapter.java
 * @Description: 资产明细
 */
public class AssetsDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Asset> mAssetsList;

    public AssetsDetailAdapter(Context context, List<Asset> list) {
        mContext = context;
        mAssetsList = list;
    }

    public void setAssetsList(List<Asset> mAssetsList) {
        this.mAssetsList = mAssetsList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be built before any data arrives.
        return mAssetsList == null ? 0 : mAssetsList.size();
    }

    @Override
    public Object getItem(int i) {
        // A null list yields a null item, but an index past the end still throws from the list
        // itself.
        return mAssetsList == null ? null : mAssetsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow an asset when the list is replaced or
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // The first use of a row inflates the layout and caches its four text views. Every later
        // reuse only reads the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.assets_detail_list_item, viewGroup, false);
            holder.assetName = (TextView) convertView.findViewById(R.id.adliAssetName);
            holder.assets = (TextView) convertView.findViewById(R.id.adliAsset);
            holder.assetDate = (TextView) convertView.findViewById(R.id.adliAssetDate);
            holder.assetEarn = (TextView) convertView.findViewById(R.id.adliAssetEarn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // There is no null check here, unlike getCount. The framework asks only for positions
        // below getCount, so a null list never reaches this line.
        Asset asset = mAssetsList.get(i);
        holder.assetName.setText(asset.getName());
        holder.assets.setText(asset.getTotal_money());
        holder.assetDate.setText(asset.getExpire_date() + " 到期");
        // The fixed label and the asset's total_asset value go to GlobalUtils as two parts, with a
        // gray and a red colour id.
        holder.assetEarn.setText(GlobalUtils.registerSpannableString("累计收益："
                , asset.getTotal_asset(), R.color.font_gray, R.color.font_red, 1, 1));
        return convertView;
    }

    public class ViewHolder {
        public TextView assetName;
        public TextView assets;
        public TextView assetDate;
        public TextView assetEarn;
    }
}
