/*
 * A splash screen shows a stored advert image when one exists, then after three seconds opens
 * either the guide or the main screen and finishes itself. On a run where the guide is still due,
 * it also stores true under "stopPush". The delayed jump is posted on a Handler owned by the
 * activity, and onDestroy removes it.
 */
package com.obdatia.hxdsb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 闪屏页面
 */
public class WelcomeActivity extends BaseActivity {


    /** 广告图片 */
    @ViewInject(R.id.iv_adv)
    private ImageView iv_adv;

    /**
     * Created on the main thread, so the posted Runnable runs there and can start activities.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        if (InitUtil.AdIsExsit(activity)) {
            showAd();
        }
        // On a first run (guide not yet shown) push is accepted: "stopPush" holds the accept-push
        // flag (Const.IS_ACCEPT_PUSH).
        if (AppUtils.needShowGuide(activity)) {
            new SpUtil(activity).setValue("stopPush",true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide check is repeated when the delay ends: GuideActivity opens while the
                // guide is still needed, otherwise MainActivity.
                if (AppUtils.needShowGuide(activity)) {
                    skip(GuideActivity.class);
                } else {
                    skip(MainActivity.class);
                }
                // Finishing means Back from the next screen does not return to the splash.
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the splash cancels the delayed start of the next screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * 显示广告
     */
    private void showAd() {
        BitmapUtils bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
        // The advert path's entries are dropped from the memory and disk caches before display, so
        // the image is read again from that path rather than taken from a cached copy.
        bitmapUtils.clearCache(InitUtil.getAdpath(activity));
        bitmapUtils.clearDiskCache(InitUtil.getAdpath(activity));
        bitmapUtils.clearMemoryCache(InitUtil.getAdpath(activity));

        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        // The decode is capped at screen size and uses RGB_565 to keep the full-screen bitmap
        // small.
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);
        bitmapUtils.display(iv_adv, InitUtil.getAdpath(activity), config);
    }


}
