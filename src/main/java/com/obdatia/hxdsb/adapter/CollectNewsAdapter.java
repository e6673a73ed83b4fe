/*
 * Binds saved FavoriteNews items to rows with a title, a description and a thumbnail that shows
 * only for thumb strings longer than ten characters. Thumbnails load through a BitmapUtils cached
 * under the app's image cache path, using one placeholder for both loading and failure. Rows are
 * recycled with a holder kept in the view tag.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.FavoriteNews;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class CollectNewsAdapter extends SimpleAdapter<FavoriteNews> {

    /**
     * Reused across calls; it refers to the holder of the row currently being bound.
     */
    private Holder holder;

    private BitmapUtils bitmapUtils = null;

    private BitmapDisplayConfig config = new BitmapDisplayConfig();
    public CollectNewsAdapter(List<FavoriteNews> data, Activity activity, int layoutId) {
        super(data, activity, layoutId);
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);

        bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_default_bg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and looked up once; recycled rows take the holder from their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = makeView();
            holder.image = convertView.findViewById(R.id.item_headline_child_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_headline_child_title);
            holder.snapshot = (TextView) convertView.findViewById(R.id.item_headline_child_snapshoot);
            holder.type = (TextView) convertView.findViewById(R.id.item_headline_child_type);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        FavoriteNews vo = getItem(position);
        if (vo != null) {
            holder.title.setText(vo.getTitle());
            holder.snapshot.setText(vo.getDescription());
            // Uses the same threshold as the nearby list: null, "" or up to ten characters hides
            // the image. Visibility is set in both branches so recycled rows are reset.
            if (vo.getThumb() != null && vo.getThumb().length() > 10) {
                holder.image.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.image, vo.getThumb());
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class Holder {
        private View image;
        private TextView title;
        private TextView snapshot;
        private TextView type;
    }
}
