/*
 * Settings screen fragment that restores and edits the font size, push switch and cache display,
 * and links to the collection, about and update-check actions. setListener first restores the
 * saved state from SpUtil into the views, then calls initListener to register the handlers. It
 * ends by measuring the image cache folder. Font size and the push flag are stored in shared
 * preferences under the keys "fontSize" and "stopPush", so the labels set here must match those
 * written by fontSetting. checkNewVersion hands the update check to Umeng and closes the progress
 * dialog in its callback.
 */
package com.obdatia.hxdsb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.activity.AboutActivity;
import com.obdatia.hxdsb.activity.MyCollect;
import com.obdatia.hxdsb.activity.Settings;
import com.obdatia.hxdsb.util.FileOperator;
import com.obdatia.hxdsb.util.FileSizeUtil;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.text.DecimalFormat;

public class SettingsFragment extends BaseFragment {
    // Shown by the Settings screen, not MainActivity.
    private Settings activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if this fragment is attached to any activity
        // other than Settings, whose skip and dialog methods the handlers call.
        this.activity = (Settings) activity;
    }

    @ViewInject(R.id.settings_typeface)
    private TextView fontTip;

    @ViewInject(R.id.settings_font_size)
    private RelativeLayout fontSet;

    @ViewInject(R.id.settings_collect)
    private RelativeLayout settings_collect;

    @ViewInject(R.id.settings_push)
    private ToggleButton pushSet;

    @ViewInject(R.id.settings_clear_cache)
    private RelativeLayout clearCache;

    @ViewInject(R.id.settings_about_us)
    private RelativeLayout aboutUs;

    @ViewInject(R.id.settings_update)
    private RelativeLayout update;

    @ViewInject(R.id.settings_feedback)
    private RelativeLayout feedBack;

    @ViewInject(R.id.tv_size)
    private TextView tv_size;

    @Override
    protected void setListener() {
        SpUtil sp = new SpUtil(activity);
        // The saved toggle state is restored before initListener registers the change listener, so
        // this setChecked does not call JPush or write the flag again.
        pushSet.setChecked(sp.getBoolValue("stopPush"));
        // Maps a stored size to its label: 16 is 小, 18 is 中, 20 is 大, 24 is 特大. Any other value,
        // including one never saved, shows 中.
        float size = sp.getFloatValue("fontSize");
        if (size == 16f) {
            fontTip.setText("小");
        } else if (size == 18f) {
            fontTip.setText("中");
        } else if (size == 20f) {
            fontTip.setText("大");
        } else if (size == 24f) {
            fontTip.setText("特大");
        } else {
            fontTip.setText("中");
        }

        initListener();

        //显示缓存
        {
            try {
                // If measuring or formatting throws, the exception is dropped and tv_size keeps
                // its layout text.
                double cacheSize = FileSizeUtil.getFileOrFilesSize(InitUtil.getImageCachePath(activity), 3);
                DecimalFormat df = new DecimalFormat("0.0");
                // The measured value is shown with one decimal place, e.g. "2.5 M".
                String result = df.format(cacheSize);

                tv_size.setText(result + " M");
            } catch (Exception e) {

            }
        }


    }

    /**
     * Wires each settings row to its action, using the activity saved in onAttach for navigation
     * and preferences.
     */
    private void initListener() {

        fontSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                fontSetting();
            }
        });

        settings_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                activity.skip(MyCollect.class);
            }
        });

        pushSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SpUtil sp = new SpUtil(activity);
                // Checking the toggle resumes JPush if it was stopped and stores true under
                // "stopPush"; unchecking stops it if running and stores false. The isPushStopped
                // checks avoid redundant resume or stop calls.
                if (isChecked) {
                    if (JPushInterface.isPushStopped(activity)) {
                        JPushInterface.resumePush(activity);
                    }
                    sp.setValue("stopPush", true);
                } else {
                    if (!JPushInterface.isPushStopped(activity)) {
                        JPushInterface.stopPush(activity.getApplicationContext());
                    }
                    sp.setValue("stopPush", false);
                }

            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // After deleting the files, the label is set to "0 M" directly rather than
                // measuring the folder again.
                FileOperator.deleteFilesByDirectory(InitUtil.getImageCachePath(activity));
                toast("清除成功");
                tv_size.setText("0 M");
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                activity.skip(AboutActivity.class);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                checkNewVersion();
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
    }

    /**
     * Shows a list dialog of four sizes plus cancel. The chosen size is saved under "fontSize",
     * and the label is updated at once. The values here must stay the same as the mapping in
     * setListener.
     */
    private void fontSetting() {

        final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        String[] menus = new String[]{"小号字体", "中号字体", "大号字体", "特大号字体", "取消"};
        adb.setTitle(R.string.app_name);
        final SpUtil sp = new SpUtil(activity);
        adb.setItems(menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index "which" follows the order of menus; index 4 is the cancel entry. A
                // list dialog built with setItems closes itself after a click anyway.
                switch (which) {
                    case 0:
                        sp.setValue("fontSize", 16f);
                        fontTip.setText("小");
                        break;
                    case 1:
                        sp.setValue("fontSize", 18f);
                        fontTip.setText("中");
                        break;
                    case 2:
                        sp.setValue("fontSize", 20f);
                        fontTip.setText("大");
                        break;
                    case 3:
                        sp.setValue("fontSize", 24f);
                        fontTip.setText("特大");
                        break;
                    case 4:
                        dialog.dismiss();
                        break;
                }
            }

        });

        adb.show();
    }

    private void checkNewVersion() {

        // Shows a progress dialog, allows the check on mobile data as well as Wi-Fi, starts
        // Umeng's update request, and registers a listener that closes the dialog on every result.
        activity.showDialog("正在获取最新版本……");
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(activity);
        UpdateConfig.setDebug(true);
        UmengUpdateAgent.setDeltaUpdate(false);//差分更新  
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {


            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Closes the progress dialog first for every status, including any status that no
                // case below handles.
                dismissDialog();
                switch (updateStatus) {
                    case 0: // has update
                        dismissDialog();
                        UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                        break;
                    case 1: // has no update
                        toast("已是最新版本");
                        activity.dismissDialog();
                        break;
                    case 2: // none wifi
                        dismissDialog();
                        break;
                    case 3: // time out
                        toast("访问超时");
                        dismissDialog();
                        break;
                }
            }
        });

        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

            @Override
            public void onClick(int status) {
                switch (status) {
                    default:
                        break;
                }
            }

        });

    }

    @Override
    protected int setLayoutResID() {
        return R.layout.layout_settings;
    }

}
