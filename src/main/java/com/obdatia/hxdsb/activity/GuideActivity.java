/*
 * Shows a three-page swipe introduction and leaves it for the main screen when the user swipes
 * past the last page. onCreate builds the pages and stores a stopPush flag. The pager's
 * scroll-state listener uses misScrolled to track whether the last drag moved the pager. When the
 * pager stops at the last page without moving, it saves the app's version code, empties the
 * database folder, opens MainActivity and finishes. The inner adapter gives each page its picture
 * by position when the pager asks for it.
 */
package com.obdatia.hxdsb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.FileOperator;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private List<View> views;
	private ViewPager vp;
	private ViewPagerAdapter viewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		SpUtil spUtil = new SpUtil(activity);
		// Set every time the guide starts.
		spUtil.setValue("stopPush", true);
	}

	private void initViews() {
		views = new ArrayList<View>();
		// All three pages share one layout; instantiateItem gives each its own picture by
		// position.
		views.add(makeView(R.layout.whats_new));
		views.add(makeView(R.layout.whats_new));
		views.add(makeView(R.layout.whats_new));

		viewPagerAdapter = new ViewPagerAdapter(views, this);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(viewPagerAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {
				// misScrolled stays false only when a drag ends idle without settling, i.e. the user
				// swipes past the last page.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1&& !misScrolled) {
						SpUtil spUtil = new SpUtil(activity);
						// The installed version code is stored under apk_version before the
						// database folder is emptied and MainActivity is opened.
						spUtil.setValue("apk_version",
								AppUtils.getPackageInfo(GuideActivity.this.activity).versionCode);
						FileOperator.deleteFilesByDirectory(InitUtil
								.getDbFolderPath(GuideActivity.this.activity));
						skip(MainActivity.class);
						finish();
					}
					// Every idle state re-arms the flag, so a later idle without a fresh drag
					// cannot trigger the exit.
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}

	/**
	 * Adds and removes the same view instances held in the list; a position above 2 gets no
	 * picture.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;
		private Activity activity;

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * 当滑动到一个新view的时候，会展示一个新的view。
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			switch (position) {
			case 0:
				((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.p1);
				break;
			case 1:
				((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.p2);
				break;
			case 2:
				((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.p3);
				break;
			}
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public int layoutId() {
		return R.layout.activity_guid;
	}

	/**
	 * False from the start of a drag until the pager settles or goes idle, and read only in the
	 * idle case.
	 */
	boolean misScrolled = false;
}
