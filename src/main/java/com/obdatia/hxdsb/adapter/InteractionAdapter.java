/*
 * Binds news items into list rows, showing a title, description, read count, an optional thumbnail
 * and a signup label for each item. getView reuses recycled rows through the ViewHolder tag, then
 * fills every child view for the current item. Read state comes from SpUtil, looked up under the
 * item's id. Thumbnails are requested through getThumbUrl and loaded by the xUtils BitmapUtils
 * built in the constructor. setImageSize sizes the image box from the screen width on each bind.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class InteractionAdapter extends SimpleAdapter<News> {


    /**
     * Holds a row's child views, found once when the row is inflated and stored as the view's tag,
     * so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        ImageView iv_image;
        TextView news_title;
        TextView news_look;
        TextView news_comment;
        TextView news_jion;
        TextView news_desc;
    }

    private BitmapUtils bitmapUtils = null;

    private BitmapDisplayConfig config = new BitmapDisplayConfig();

    /**
     * Reads per-item read flags, where the key is the news id turned into a string.
     */
    private SpUtil sp;

    public InteractionAdapter(List<News> data, Activity activity, int layoutId) {
        super(data, activity, layoutId);

        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);

        // Loads thumbnails from the app's image cache directory or the network, shows the
        // placeholder drawable while loading and on failure, and keeps downloads on disk.
        bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        bitmapUtils.configDefaultLoadingImage(R.drawable.grid_default_hudong);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_default_hudong);
        bitmapUtils.configDiskCacheEnabled(true);

        sp = new SpUtil(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        News vo = getItem(position);

        ViewHolder h;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder attached; otherwise the holder set earlier is reused.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = makeView();

            h.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            h.news_title = (TextView) convertView.findViewById(R.id.news_title);
            h.news_look = (TextView) convertView.findViewById(R.id.news_look);
            h.news_comment = (TextView) convertView.findViewById(R.id.news_comment);
            h.news_jion = (TextView) convertView.findViewById(R.id.news_jion);
            h.news_desc = (TextView) convertView.findViewById(R.id.news_desc);


            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, not only on inflation, so recycled rows also get the box sized from
        // the current screen width.
        setImageSize(h.iv_image);

        // Items already opened get a lighter gray title; the rest stay dark.
        boolean hasReaded = sp.getBoolValue(vo.getId() + "");
        if (hasReaded) {

            h.news_title.setTextColor(Color.parseColor("#999999"));
        } else {

            h.news_title.setTextColor(Color.parseColor("#333333"));
        }

        h.news_title.setText(Html.fromHtml(vo.getTitle()), TextView.BufferType.SPANNABLE);
        h.news_desc.setText(Html.fromHtml(vo.getDescription()), TextView.BufferType.SPANNABLE);

        // The read count shows only when Utils.isEmpty rejects the hits value; otherwise the view
        // is removed from the layout.
        if (!Utils.isEmpty(vo.getHits())) {

            h.news_look.setText(vo.getHits() + "阅读");
            h.news_look.setVisibility(View.VISIBLE);
        } else {
            h.news_look.setVisibility(View.GONE);
        }


        // The comment counter is hidden for every item.
        h.news_comment.setVisibility(View.GONE);

        // A missing thumb and the literal text "null" in any letter case both hide the image; only
        // other values are loaded.
        if (TextUtils.isEmpty(vo.getThumb()) || TextUtils.equals("null", vo.getThumb().toLowerCase())) {
            h.iv_image.setVisibility(View.GONE);
        } else {
            h.iv_image.setVisibility(View.VISIBLE);
            bitmapUtils.display(h.iv_image, getThumbUrl(vo.getThumb()));
        }


        // The signup label shows only for items whose atype is exactly "活动报名".
        if ("活动报名".equals(vo.getAtype())) {
            h.news_jion.setVisibility(View.VISIBLE);
        } else {
            h.news_jion.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds a thumbnail service URL with the screen width for w and three eighths of it for h,
     * both passed through dip2px. For example, with a width of 360, h uses 360 / 8 * 3 = 135
     * before conversion. The src value is appended as given.
     */
    public String getThumbUrl(String src) {

        StringBuilder sb = new StringBuilder();
        sb.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(AppUtils.dip2px(activity, AppUtils.getWidth(activity)))
                .append("&h=").append(AppUtils.dip2px(activity, AppUtils.getWidth(activity) / 8 * 3)).append("&src=").append(src);
        return sb.toString();
    }

    private void setImageSize(ImageView iv) {

        // full screen width, height at a 3:8 ratio
        LinearLayout.LayoutParams itemparams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        itemparams.width = AppUtils.getWidth(activity);
        itemparams.height = AppUtils.getWidth(activity) * 3 / 8;
        iv.setLayoutParams(itemparams);

    }


}
