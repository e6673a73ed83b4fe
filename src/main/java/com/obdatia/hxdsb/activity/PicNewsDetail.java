/*
 * Shows a picture set from the News in extra "0" in a Gallery. Selecting a picture updates its
 * counter and alt text from the same list. Favorite saves the item with type 2. As in NewsDetail,
 * back also opens the main screen when extra "1" is present.
 */
package com.obdatia.hxdsb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.GalleryAdapter;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.Picture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * A picture set: the News under "0" with its pictures in a gallery, the shown picture's number and
 * alt text. Opened from a notification ("Notify" under "1"), back leads to the main screen.
 */
@SuppressWarnings("deprecation")
public class PicNewsDetail extends BaseActivity {

	@ViewInject(R.id.pic_gallery)
	private Gallery gallery;
	@ViewInject(R.id.pic_number)
	private TextView number;
	@ViewInject(R.id.pic_alt)
	private TextView alt;

	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		news = (News) getVo("0");
		// Final so the selection listener can read it; the counter and the alt text both index
		// this list.
		final List<Picture> pictures = news.getPicList();
		gallery.setAdapter(new GalleryAdapter(pictures, this, 0));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position starts at 0, so position 2 in a set of 5 shows "3/5".
				number.setText((position + 1) + "/" + pictures.size());
				alt.setText(pictures.get(position).getAlt());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@OnClick(R.id.pic_favorite)
	void favorite(View v) {
		// Type 2 here, where NewsDetail saves its articles with 1.
		Utils.saveFavorite(this, news, 2);
	}

	@OnClick(R.id.pic_back)
	void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getVo("1") != null) {
			skip(MainActivity.class);
		}
	}

	@Override
	public int layoutId() {
		return R.layout.activity_pic_news_detail;
	}
}
