/*
 * Builds an auto-rotating picture banner and installs it as the first header of a pull-to-refresh
 * list. addIcons inflates one page per News, with its title and thumbnail. It feeds the pages to
 * the pager's adapter, adds one indicator dot per page and attaches the header. A TimerTask on a
 * background timer advances currentPage every five seconds and posts the index to a Handler, which
 * moves the pager. refreshData rebuilds the pages in the same header views. closeTimer stops the
 * rotation. currentPage is shared between the page listener, which follows user swipes, and the
 * timer task.
 */
package com.obdatia.hxdsb.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.AdvAdapter;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsAdvPlayer {

    private PullToRefreshListView listView;
    private MainActivity activity;

    private View rlAdv;
    private ViewGroup dots = null;
    private AdvViewPager vpAdv = null;

    private List<View> advs = null;

    private int currentPage = 0;

    private BitmapDisplayConfig config;

    public NewsAdvPlayer(MainActivity activity, List<News> newsList, PullToRefreshListView listView) {
        this.activity = activity;
        this.listView = listView;

        // One display config is shared by all pages. RGB_565 uses two bytes per pixel and drops
        // alpha, and decoded images are capped at the screen size.
        config = new BitmapDisplayConfig();
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);

        addIcons(newsList);
    }

    private void addIcons(List<News> newsList) {
        // Resetting here makes the first dot, which is marked selected below, agree with the page
        // the timer counts from after a rebuild.
        currentPage = 0;

        int width = AppUtils.getWidth(activity);
        // Integer division happens before the multiply. For example, a width of 1080 gives 1080 /
        // 16 = 67, then 67 * 9 = 603, slightly under an exact 16:9 height.
        int height = width / 16 * 9;

        // On a rebuild, the same header, pager and dot container are reused. The header is
        // detached first so that the later addHeaderView does not add it twice.
        if (rlAdv != null) {
            listView.getRefreshableView().removeHeaderView(rlAdv);
            advs.clear();
            dots.removeAllViews();
        } else {
            rlAdv = activity.makeView(R.layout.adv_container);
            vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv);
            AbsListView.LayoutParams rLayoutParam = new AbsListView.LayoutParams(width, height);
            rlAdv.setLayoutParams(rLayoutParam);
            vpAdv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            dots = (ViewGroup) rlAdv.findViewById(R.id.viewGroup);
            advs = new ArrayList<View>();
        }

        // A new loader is created on every build. The same placeholder image shows both while
        // loading and when a load fails.
        final BitmapUtils bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        bitmapUtils.configDefaultLoadingImage(R.drawable.grid_no_thum);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_no_thum);

        for (int i = 0; i < newsList.size(); i++) {
            View adv = activity.makeView(R.layout.item_adv1);

            TextView advTitle = (TextView) adv.findViewById(R.id.adv_title);
            View content = adv.findViewById(R.id.adv_image);

            advTitle.setText(newsList.get(i).getTitle());
            bitmapUtils.display(content,
                    getThumbUrl(content, newsList.get(i).getThumb(), width, height), config);
            advs.add(adv);
        }

        vpAdv.setAdapter(new AdvAdapter(activity, advs, newsList));
        // Copying the selected index into currentPage lets the timer continue from the page the
        // user swiped to, instead of jumping back.
        vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                for (int i = 0; i < advs.size(); i++) {
                    if (i == arg0) {// 选中项的指示点使用选中样式
                        // Assumes one dot exists per page, i.e. dots has at least advs.size()
                        // children.
                        dots.getChildAt(i).setBackgroundResource(
                                R.drawable.shape_hd_sel);
                    } else {
                        dots.getChildAt(i).setBackgroundResource(
                                R.drawable.shape_hd_unsel);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The 15x15 params with 2-pixel margins replace the 20x20 ones set just before, so the
        // 15x15 size is the one that applies.
        for (int i = 0; i < advs.size(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
            LinearLayout.LayoutParams rmParam = new LinearLayout.LayoutParams(15, 15);
            rmParam.setMargins(2, 2, 2, 2);
            imageView.setLayoutParams(rmParam);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_hd_sel);
            } else {
                imageView.setBackgroundResource(R.drawable.shape_hd_unsel);
            }
            dots.addView(imageView);
        }
        // Passing false for isSelectable keeps the banner header from being treated as a
        // selectable list row.
        listView.getRefreshableView().addHeaderView(rlAdv, null, false);
        startTimer(newsList);
    }

    private Handler handler;

    private void startTimer(List<News> newsList) {
        // The Handler is created once and reused across rebuilds. It moves the pager to the index
        // carried in msg.what.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    vpAdv.setCurrentItem(msg.what);
                }
            };
        }
        // The timer is created and scheduled only once, with a 5000 ms first delay and a 5000 ms
        // period. refreshData keeps the existing schedule. After closeTimer the field stays
        // non-null, so this block does not schedule again.
        if (timer == null) {
            timer = new Timer(false);
            timer.schedule(task, 5000, 5000);
        }
    }

    private Timer timer;
    /**
     * Runs on the timer thread. For example, with three pages and currentPage 2, the increment
     * gives 3, which exceeds 2, so the next page posted is 0. Empty advs skips the tick entirely.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!Utils.isEmpty(advs)) {
                Message msg = new Message();
                currentPage++;
                if (currentPage > (advs.size() - 1)) {
                    currentPage = 0;
                }
                msg.what = currentPage;
                if (handler != null) {
                    handler.sendEmptyMessage(currentPage);
                }
            }
        }
    };

    /**
     * Cancelling stops future runs of the task. Timer(false) uses a non-daemon thread, which
     * otherwise keeps running after the banner is gone.
     */
    public void closeTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Rebuilds the pages and dots for the new list in the existing header. The timer already
     * running keeps its schedule.
     */
    public void refreshData(List<News> newsList) {
        addIcons(newsList);
    }

    // 拼接的缩略图地址未被使用，直接返回原图地址
    private String getThumbUrl(View iv, String thumbPath) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(AppUtils.getWidth(activity));
        sbUrl.append("&h=").append(AppUtils.dip2px(activity, 200.0F));
        sbUrl.append("&src=").append(thumbPath);
        return thumbPath;
    }

    // 拼接的缩略图地址未被使用，直接返回原图地址
    private String getThumbUrl(View iv, String thumbPath, int width, int height) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(width);
        sbUrl.append("&h=").append(height);
        sbUrl.append("&src=").append(thumbPath);
        return thumbPath;
    }
}
