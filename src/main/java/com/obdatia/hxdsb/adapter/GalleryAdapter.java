/*
 * Supplies Gallery cells for Picture items. Each call builds a new full-width ImageView, caps its
 * height at three fifths of the height AppUtils.getHeight returns, and loads the picture URL
 * through a disk-cached BitmapUtils that uses one placeholder for loading and failure.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.Picture;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 图片gallery的适配器
 */
public class GalleryAdapter extends SimpleAdapter<Picture> {

    private BitmapUtils bitmapUtils = null;
    private BitmapDisplayConfig config = new BitmapDisplayConfig();

    public GalleryAdapter(List<Picture> data, Activity activity, int layoutId) {
        super(data, activity, layoutId);
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);

        bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        bitmapUtils.configDefaultLoadingImage(R.drawable.grid_loading);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_loading);
        bitmapUtils.configDiskCacheEnabled(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call creates a new ImageView.
        ImageView iv = new ImageView(activity);
        iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Multiplying before dividing keeps integer precision: 1920 * 3 = 5760, then / 5 = 1152,
        // whereas 3 / 5 on its own would be 0.
        iv.setMaxHeight(AppUtils.getHeight(activity) * 3 / 5);
        // Expects a non-null item at every position, as there is no check before getUrl.
        String url = getItem(position).getUrl();
        bitmapUtils.display(iv, url);
        return iv;
    }

}
