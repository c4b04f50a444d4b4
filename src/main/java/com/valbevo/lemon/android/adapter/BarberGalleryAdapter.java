/*
 * Supplies home-page header banners to a Gallery as an endless strip. The count is
 * Integer.MAX_VALUE and every position maps onto the banner list by modulo, so swiping keeps
 * wrapping through the same ads. Each banner image is sized to the screen width and one third of
 * it in height, then loaded by Universal Image Loader.
 */
package com.valbevo.lemon.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.mode.Advertise;
import com.valbevo.lemon.android.utils.GlobalUtils;

import java.util.List;

/**
 * @ClassName: BarberGalleryAdapter.java
 * @Description: 首页头广告位
 */
public class BarberGalleryAdapter extends BaseAdapter {
    private Context context;
    private List<Advertise> lists;
    private Gallery gallery;

    public BarberGalleryAdapter(Context context, List<Advertise> list, Gallery gallery) {
        this.context = context;
        this.lists = list;
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        // The reported count is effectively unlimited, so the list must be non-empty. With an
        // empty list, position % lists.size() divides by zero and throws an ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // With three ads, position 7 gives 7 % 3 = 1, which is the second ad.
        return lists.get(position % lists.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw position, so repeated appearances of the same ad still get distinct
        // ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_gallery_item, parent, false);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.home_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int w = GlobalUtils.getWidthPixels(context);
        // Float division then truncation sets the height. For example, width 1080 gives 360, and
        // width 1000 gives 333.33, which becomes 333.
        int h = (int) (w / 3f);
        // FrameLayout params assume the image's parent in header_gallery_item is a FrameLayout.
        // They are set on every bind, so the size follows the current screen width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        viewHolder.imageView.setLayoutParams(layoutParams);

        // This uses the same modulo mapping as getItem, so the image shown matches the item
        // reported for this position.
        ImageLoader.getInstance().displayImage(lists.get(position % lists.size()).getImage_url(),
                viewHolder.imageView, GlobalUtils.getDisplayImageOptions());
        return convertView;

    }

    public class ViewHolder {
        ImageView imageView;
    }


}
