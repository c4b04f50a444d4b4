/*
 * Binds rows for a list of financial products. Each row shows the product name, optionally
 * followed by the manager name in the same spanned text, and three value/label pairs taken in
 * order from the product's item list. The first value is drawn red, and a percent sign in it is
 * split into a separate span from the number. A product without exactly three items shows only its
 * name, with the six value and label views cleared. The list is held by reference and replaced
 * through a setter that triggers no refresh.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Item;
import com.valbevo.lemon.android.mode.MillionFinancial;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

import java.util.List;

/**
 * @ClassName: MillionFinancialAdapter.java
 * @Description: 百万理财列表adapter
 */
public class MillionFinancialAdapter extends BaseAdapter {
    private Context context;
    private List<MillionFinancial> millionFinancials;
    /**
     * This is fixed at construction and has no setter, so one adapter either always or never
     * appends the manager name.
     */
    private boolean showManagerName = false;

    public MillionFinancialAdapter(Context context, List<MillionFinancial> millionFinancials,
                                   boolean showManagerName) {
        this.context = context;
        this.millionFinancials = millionFinancials;
        this.showManagerName = showManagerName;
    }

    @Override
    public int getCount() {
        return millionFinancials == null ? 0 : millionFinancials.size();
    }

    @Override
    public Object getItem(int i) {
        // No null guard here, unlike getCount. Callers must stay below getCount.
        return millionFinancials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setMillionFinancials(List<MillionFinancial> millionFinancials) {
        this.millionFinancials = millionFinancials;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.million_financial_item, viewGroup, false);
            viewHolder.mfiName = (TextView) convertView.findViewById(R.id.mfiName);
            viewHolder.mfiTv1 = (TextView) convertView.findViewById(R.id.mfiTv1);
            viewHolder.mfiTvLable1 = (TextView) convertView.findViewById(R.id.mfiTvLable1);
            viewHolder.mfiTv2 = (TextView) convertView.findViewById(R.id.mfiTv2);
            viewHolder.mfiTvLable2 = (TextView) convertView.findViewById(R.id.mfiTvLable2);
            viewHolder.mfiTv3 = (TextView) convertView.findViewById(R.id.mfiTv3);
            viewHolder.mfiTvLable3 = (TextView) convertView.findViewById(R.id.mfiTvLable3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MillionFinancial millionFinancial = millionFinancials.get(i);
        // A row binds its figures only when the item has exactly three entries. Otherwise it shows
        // the name alone, so a recycled row keeps nothing of the previous product.
        if (millionFinancial != null && millionFinancial.getList() != null && millionFinancial.getList().size() == 3) {
            if (showManagerName) {
                // The name and the manager name are passed as two parts, separated by two spaces
                // and using the same dark-gray colour id.
                viewHolder.mfiName.setText(GlobalUtils.registerSpannableString(millionFinancial.getName(),
                        "  " + millionFinancial.getManager_name(), R.color.font_dark_gray, R.color.font_dark_gray, 1,
                        1));
            } else {
                viewHolder.mfiName.setText(millionFinancial.getName());
            }

            String text = millionFinancial.getList().get(0).getValue();
            // replace removes every '%' from the number, and a single "%" is passed as the second
            // part. For example, "6.5%" becomes "6.5" plus "%", with 1.3f and 1.0f passed for the
            // two parts.
            if (!StringUtils.isEmptyString(text) && text.contains("%")) {
                viewHolder.mfiTv1.setText(GlobalUtils.registerSpannableString(text.replace("%", ""), "%",
                        R.color.font_red, R.color.font_red, 1.3f, 1.0f));
            } else {
                // Null, empty or percent-free text goes through the single-part overload
                // unchanged, with the red colour id and 1.3f.
                viewHolder.mfiTv1.setText(GlobalUtils.registerSpannableString(text, R.color.font_red, 1.3f));
            }
            viewHolder.mfiTvLable1.setText(millionFinancial.getList().get(0).getDesc());
            // The second and third entries are shown as plain text with no spans.
            viewHolder.mfiTv2.setText(millionFinancial.getList().get(1).getValue());
            viewHolder.mfiTvLable2.setText(millionFinancial.getList().get(1).getDesc());
            viewHolder.mfiTv3.setText(millionFinancial.getList().get(2).getValue());
            viewHolder.mfiTvLable3.setText(millionFinancial.getList().get(2).getDesc());
        } else {
            // A null product is tolerated on this branch, and the name view is cleared instead of
            // throwing.
            viewHolder.mfiName.setText(millionFinancial == null ? null : millionFinancial.getName());
            viewHolder.mfiTv1.setText(null);
            viewHolder.mfiTvLable1.setText(null);
            viewHolder.mfiTv2.setText(null);
            viewHolder.mfiTvLable2.setText(null);
            viewHolder.mfiTv3.setText(null);
            viewHolder.mfiTvLable3.setText(null);
        }
        return convertView;
    }

    /**
     * The holder fields are filled once, when a row is first inflated, and read back from the
     * row's tag on reuse.
     */
    public class ViewHolder {
        public TextView mfiName;
        public TextView mfiTv1;
        public TextView mfiTvLable1;
        public TextView mfiTv2;
        public TextView mfiTvLable2;
        public TextView mfiTv3;
        public TextView mfiTvLable3;
    }
}
