/*
 * Hosts the app's main screen: a left sliding menu that picks one of four content fragments, and a
 * right-hand drawer with favourites and settings entries. onCreate builds the action bar, folders,
 * menu and first news fragment, then starts the poster download and the update check. selectItem
 * creates fragments lazily and caches them by menu position. switchContent then hides the shown
 * one, tracked in the static lastFragment, and adds or shows the next. Opening the left menu
 * closes the right drawer, and the back key needs two presses within two seconds to finish all
 * registered activities.
 */
package com.obdatia.hxdsb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.hxdsb.activity.MyCollect;
import com.obdatia.hxdsb.activity.Settings;
import com.obdatia.hxdsb.application.HXDSBApplication;
import com.obdatia.hxdsb.fragment.LeftFragment;
import com.obdatia.hxdsb.fragment.around.AroundFragment;
import com.obdatia.hxdsb.fragment.info.InfoFragment;
import com.obdatia.hxdsb.fragment.news.NewsFragment;
import com.obdatia.hxdsb.fragment.view.ViewFragment;
import com.obdatia.hxdsb.util.FileOperator;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.widget.CustomDrawerLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
		LeftFragment.LeftMenuListItemClickListener {
	private SlidingMenu mSlidingMenu;
	private SlidingMenu.CanvasTransformer mTransformer;
	/**
	 * Static, so it is shared by every instance of this activity; switchContent compares against
	 * it to skip reselecting the fragment already shown.
	 */
	private static Fragment lastFragment;
	/**
	 * Cache of content fragments keyed by left-menu position 0 to 3, so a fragment is built once
	 * and later only hidden or shown.
	 */
	private SparseArray<Fragment> fragContainer = new SparseArray<Fragment>();
	private TextView title;
	private ImageView logo;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press shows the hint.
	 */
	private long exitTime;
	CustomDrawerLayout drawer;
	LinearLayout left_main;
	private Button login;
	private LinearLayout collect;
	private LinearLayout settings;
	/**
	 * Shared indeterminate loading dialog, cancelable by the back key but not by touching outside,
	 * driven through showDialog and dismissDialog.
	 */
	protected ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 监听友盟统计
		MobclickAgent.openActivityDurationTrack(false);
		dialog = new ProgressDialog(MainActivity.this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(false);
		// Push is stopped here only when the stored stopPush flag is not set and JPush reports it
		// is still running.
		if (!new SpUtil(this).getBoolValue("stopPush")
				&& !JPushInterface.isPushStopped(this)) {
			JPushInterface.stopPush(this);
		}
		getActionBar().setCustomView(R.layout.bar_main_acttion_bar);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// 创建基础的文件夹
		initBaseFolder();
		setContentView(R.layout.main_container);
		setBehindContentView(R.layout.frame_left_menu);
		// Must run before setBehindCanvasTransformer below, otherwise mTransformer is still null
		// when handed to the menu.
		initAnimation();

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// With margin touch mode, a drag opens the menu only when it starts within this threshold
		// of the screen edge.
		mSlidingMenu.setTouchmodeMarginThreshold(30);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setBehindScrollScale(0f);
		mSlidingMenu.setBehindCanvasTransformer(mTransformer);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.left_menu, new LeftFragment());
		Fragment initFrag = new NewsFragment();
		// The first fragment is recorded both as lastFragment and under position 0, so choosing
		// news later reuses it instead of building a second one.
		lastFragment = initFrag;
		transaction.replace(R.id.content, initFrag);
		fragContainer.put(0, initFrag);
		transaction.commit();
		RelativeLayout actionView = (RelativeLayout) this.getActionBar()
				.getCustomView();
		// The custom bar's children are read by index: 0 is the menu button, 1 the title, 2 the
		// logo and 3 the right drawer button, so reordering that layout breaks these casts.
		ImageView left = (ImageView) actionView.getChildAt(0);
		left_main = (LinearLayout) findViewById(R.id.left_main);
		drawer = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggling the left menu also closes the right drawer, so the two panels are not
				// open together.
				mSlidingMenu.toggle(true);
				drawer.closeDrawer(Gravity.END);
			}
		});

		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				drawer.closeDrawer(Gravity.END);
			}

		});
		title = (TextView) actionView.getChildAt(1);
		logo = (ImageView) actionView.getChildAt(2);
		// 右边
		final ImageView right = (ImageView) actionView.getChildAt(3);

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The open state is checked on the left_main panel, while opening and closing
				// address the drawer by Gravity.END.
				if (drawer.isDrawerOpen(left_main)) {
					drawer.closeDrawer(Gravity.END);
				} else {
					drawer.openDrawer(Gravity.END);
				}
			}
		});
		setRightListener();
		// Registered with the application so finishAct can close this activity along with the
		// others; onDestroy removes it again.
		HXDSBApplication.APP.addActivity(MainActivity.this);
		// 这里再请求一次广告图片
		loadAd();
		//检查是否有新版本
		checkNewVersion();
	}

	/**
	 * Fetches the current poster description and downloads its image to the ad path from InitUtil.
	 * Network failures leave the stored file as it is, while a body that fails to parse deletes
	 * it.
	 */
	private void loadAd() {
		final HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://news.example/index.php?m=content&c=mobile&a=get_index_poster&huaxiwin=huaxiwin&client_version=2.3",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject result;
						try {
							result = new JSONObject(response.result);
							String imageUrl = null;
							if (result.has("data")) {
								JSONObject data = result.getJSONObject("data");
								Iterator<String> iterator = data.keys();
								// Only the first entry under data is read; any further entries are
								// ignored.
								if (iterator.hasNext()) {
									String key = iterator.next();
									JSONObject imageInfo = data
											.getJSONObject(key);
									if (imageInfo.has("imageurl")) {
										imageUrl = imageInfo
												.getString("imageurl");
									}
								}
								if (imageUrl != null) {
									// 开启任务下载
									http.download(imageUrl, InitUtil
											.getAdpath(MainActivity.this), false,
											false, new RequestCallBack<File>() {

												@Override
												public void onSuccess(
														ResponseInfo<File> arg0) {
													
												}

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {

												}
											});

								}
								// An empty data object means no poster is active: nothing is
								// downloaded and the stored ad file is deleted.
								if (data == null || data.length() == 0) {
									FileOperator
											.delSdcardFile(InitUtil
													.getAdpath(MainActivity.this));
								}
							}
						} catch (Exception e) {
							// Any JSON error, such as a body that is not an object or a data value
							// that is not an object, removes the stored ad image.
							FileOperator
									.delSdcardFile(InitUtil
											.getAdpath(MainActivity.this));
						}

					}
				});
	}

	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu horizontally from its left edge by how far it is open; at 0.5 it
				// is drawn at half width, at 1 at full width.
				canvas.scale(percentOpen, 1, 0, 0);
			}
		};
	}

	@SuppressLint("NewApi")
	@Override
	public void selectItem(int position, String title) {
		// Reuses the cached fragment for the position or builds and caches a new one. A reused
		// fragment whose static isInitSuccess flag is still false is asked to load its tabs again.
		Fragment initFrag = null;
		switch (position) {
		case 0:
			initFrag = fragContainer.get(position);
			if (null == initFrag) {
				initFrag = new NewsFragment();
				fragContainer.put(position, initFrag);
			} else {
				if (!NewsFragment.isInitSuccess) {
					((NewsFragment) initFrag).getTabInfo();
				}
			}
			break;
		case 1:
			initFrag = fragContainer.get(position);
			if (null == initFrag) {
				initFrag = new InfoFragment();
				fragContainer.put(position, initFrag);
			} else {
				if (!InfoFragment.isInitSuccess) {
					((InfoFragment) initFrag).getTabInfo();
				}
			}
			break;
		case 2:
			initFrag = fragContainer.get(position);
			if (null == initFrag) {
				initFrag = new ViewFragment();
				fragContainer.put(position, initFrag);
			} else {
				if (!ViewFragment.isInitSuccess) {
					((ViewFragment) initFrag).getTabInfo();
				}
			}
			break;
		case 3:
			initFrag = fragContainer.get(position);
			if (null == initFrag) {
				initFrag = new AroundFragment();
				fragContainer.put(position, initFrag);
			} else {
				// This fragment uses an instance flag rather than a static one, and retries by
				// starting its location lookup with argument 0.
				if (!((AroundFragment) initFrag).isInitSuccess()) {
					((AroundFragment) initFrag).startLoaction(0);
				}
			}

		default:
			break;
		}
		switchContent(lastFragment, initFrag, title);
	}

	/**
	 * Inflates without a parent, so layout params on the root of the layout file are not applied.
	 */
	public View makeView(int layoutId) {
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	public SlidingMenu getmSlidingMenu() {
		return mSlidingMenu;
	}

	public void skip(Class<? extends Activity> clazz) {
		startActivity(new Intent(this, clazz));
	}

	public void skip(String actionName) {
		startActivity(new Intent(actionName));
	}

	/**
	 * Extras are keyed by their position as strings; two values go under "0" and "1", so the
	 * receiver must read them in the same order.
	 */
	public void skip(String actionName, Serializable... serial) {
		Intent intent = new Intent(actionName);
		Bundle bundle = new Bundle();
		for (int i = 0; i < serial.length; i++) {
			bundle.putSerializable(String.valueOf(i), serial[i]);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Uses the same positional keying as the action-name variant but targets an explicit activity
	 * class.
	 */
	public void skip(Class<? extends Activity> clazz, Serializable... serial) {
		Intent intent = new Intent(this, clazz);
		Bundle bundle = new Bundle();
		for (int i = 0; i < serial.length; i++) {
			bundle.putSerializable(String.valueOf(i), serial[i]);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * When to is already shown, this only closes the menu. Otherwise it updates the bar, showing
	 * the logo for the "新闻" title and the text title for any other. It records to as lastFragment,
	 * then hides from and either adds to on first use or shows it again, so fragments keep their
	 * views instead of being replaced.
	 */
	public void switchContent(Fragment from, Fragment to, String titleStr) {
		if (lastFragment != to) {
			if ("新闻".equals(titleStr)) {
				logo.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
			} else {
				logo.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
			}
			title.setText(titleStr);
			lastFragment = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.content, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
		// Runs in both branches, so picking the current item still closes the menu.
		mSlidingMenu.showContent();
	}

	public void initBaseFolder() {
		// 创建数据库文件夹
		InitUtil.createDbFolder(this);
		// 创建缓存文件夹
		InitUtil.createImageCacheFolder(this);
		// 创建广告图片文件夹
		InitUtil.createAdFolder(this);
		// 创建数据库文件
		InitUtil.createDb(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HXDSBApplication.APP.removeActivity(this);
	}

	/**
	 * Leaving out the super call keeps view and fragment state out of the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Two presses within 2000 ms exit. A press at 5000 after one at 4000 finishes all
		// activities, while one at 7000 only shows the hint again and resets exitTime.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				toast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				HXDSBApplication.APP.finishAct();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void showDialog(String msg) {
		// The message is updated even when the dialog is already showing; show is called only if
		// it is not.
		dialog.setMessage(msg);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Wires the right-drawer entries; favourites and settings each open their activity, return the
	 * sliding menu to its content and close the drawer.
	 */
	private void setRightListener() {
		login = (Button) findViewById(R.id.right_menu_login);
		collect = (LinearLayout) findViewById(R.id.right_menu_collect);
		settings = (LinearLayout) findViewById(R.id.right_menu_settings);

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				skip(MyCollect.class);
				showContent();
				drawer.closeDrawer(Gravity.END);
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				skip(Settings.class);
				showContent();
				drawer.closeDrawer(Gravity.END);
			}
		});
	}

	/**
	 * Set from the update log and read when the user answers the update dialog; it stays false
	 * unless an update with log text is reported.
	 */
	private boolean isForceUpdata = false;

	/**
	 * Allows checks on any network, asks for full packages rather than deltas and starts the
	 * check; results arrive through the listeners below.
	 */
	private void checkNewVersion() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UpdateConfig.setDebug(true);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					if (updateInfo != null && !Utils.isEmpty(updateInfo.updateLog)) {
						// A forced update is marked by this phrase appearing anywhere in the
						// update log.
						isForceUpdata = updateInfo.updateLog.contains("此版本需要强制更新才能使用");
					}
					break;
				}
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				// For dialog status 6 with a forced update pending, the whole app is closed
				// through finishAct.
				case 6:
					if (isForceUpdata) {
						HXDSBApplication.APP.finishAct();
					}
					break;
				}
			}
		});
	}

	public void toast(final Object obj) {
		toast(obj, Toast.LENGTH_SHORT);
	}

	public void toast(final Object obj, int dur) {
		// A null message shows a fixed fallback text instead of failing.
		if (obj != null) {
			Toast.makeText(this, obj.toString(), dur).show();
		} else {
			Toast.makeText(this, "提示内容为空", dur).show();
		}

	}

}
