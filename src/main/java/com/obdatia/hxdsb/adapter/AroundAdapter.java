/*
 * Fills rows of the nearby-news list from News items using the view-holder pattern. Each row has a
 * title, an optional thumbnail loaded through a disk-cached BitmapUtils, a description whose
 * length limit depends on whether the thumbnail shows, and the item's distance in the type label.
 * Recycled rows keep their Holder in the view tag, so each branch sets visibility explicitly to
 * undo whatever the previous item left.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 附近页面主ListView的适配器
 */
public class AroundAdapter extends SimpleAdapter<News> {

    private BitmapUtils bitmapUtils = null;

    private BitmapDisplayConfig config = new BitmapDisplayConfig();

    /**
     * Reused across calls; it only refers to the holder of the row being bound at that moment.
     */
    private Holder holder;

    public AroundAdapter(List<News> data, Activity activity, int layoutId) {
        super(data, activity, layoutId);

        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);

        bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        // The same placeholder shows while loading and after a failed load.
        bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_default_bg);
        bitmapUtils.configDiskCacheEnabled(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and their child views looked up once; recycled rows reuse the
        // tagged holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = makeView();
            holder.image = convertView.findViewById(R.id.item_headline_child_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_headline_child_title);
            holder.snapshot = (TextView) convertView.findViewById(R.id.item_headline_child_snapshoot);
            holder.type = (TextView) convertView.findViewById(R.id.item_headline_child_type);
            holder.time = (TextView) convertView.findViewById(R.id.item_headline_child_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        News vo = getItem(position);
        if (vo != null) {
            holder.title.setText(vo.getTitle());
            if (vo.getThumb() != null && vo.getThumb().length() > 10) {
                holder.image.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.image, vo.getThumb());
                holder.snapshot.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
            } else {
                holder.image.setVisibility(View.GONE);
                holder.snapshot.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
            }
            // Set after the filter, which applies only to text set later.
            holder.snapshot.setText(vo.getDescription());
            // The type label shows the distance text and is hidden when the distance is null or
            // empty.
            if (vo.getDistance() != null && vo.getDistance().length() > 0) {
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(vo.getDistance());
            } else {
                holder.type.setVisibility(View.GONE);
            }
            // The time label is hidden for every row, although its text is still set.
            holder.time.setVisibility(View.GONE);
            holder.time.setText(vo.getAddDate());
        }
        return convertView;
    }

    private static class Holder {
        private View image;
        private TextView title;
        private TextView snapshot;
        private TextView type;
        private TextView time;
    }
}
