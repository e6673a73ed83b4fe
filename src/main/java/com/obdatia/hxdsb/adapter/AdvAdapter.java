/*
 * A pager adapter over prebuilt views for the top news images. When a page is clicked it opens
 * NewsDetail with the News at the same index in a parallel list, passed as a Serializable under
 * key "0".
 */
package com.obdatia.hxdsb.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.vo.News;

import java.util.List;

/**
 * 顶部新闻图片的适配器，点击进入新闻详情
 */
public class AdvAdapter extends PagerAdapter {

	private List<View> datas;
	private MainActivity act;
	private List<News> news;

	/**
	 * datas and news are paired by index, so news needs an entry for every page that can be
	 * clicked.
	 */
	public AdvAdapter(MainActivity act, List<View> datas,List<News> news) {
		this.datas = datas;
		this.act = act;
		this.news = news;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		container.addView(datas.get(position), 0);

		// The listener is set again each time the page is instantiated and captures that page's
		// position.
		datas.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(act, NewsDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("0", news.get(position));
				intent.putExtras(bundle);
				act.startActivity(intent);

			}
		});

		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return datas.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(datas.get(position));
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object o) {
		return arg0 == o;
	}

}
