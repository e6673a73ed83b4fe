/*
 * Binds news items into grid cells that show a title, three counters and one image. getView reuses
 * a recycled cell when one is passed in and otherwise builds a new one, caching its child views in
 * a Holder stored as the view's tag. Images are loaded through one xUtils BitmapUtils instance
 * that the constructor sets up with a disk cache under the app's image cache path and a
 * placeholder drawable.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class GridViewAdapter extends SimpleAdapter<News>{

	private BitmapUtils bitmapUtils = null;
	private BitmapDisplayConfig config;
	private Activity act;
	
	public GridViewAdapter(List<News> datas, Activity activity, int resId) {
		super(datas, activity, resId);
		act = activity;
		// The display config is set to RGB_565, capped at the screen size and auto-rotated.
		config = new BitmapDisplayConfig();
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);
		
		bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		// The same drawable is used both while loading and after a failed load, so a broken image
		// looks like one still loading.
		bitmapUtils.configDefaultLoadingImage(R.drawable.views_loading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.views_loading);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		// The child views are looked up only for a newly built cell. A recycled cell gets its
		// Holder back from the tag set at the end of this block.
		if(convertView == null){
			convertView = makeView();
			holder = new Holder();
			holder.collectCount = (TextView)convertView.findViewById(R.id.numberoffav);
			holder.commentCount = (TextView)convertView.findViewById(R.id.numofcomment);
			holder.imageCount = (TextView)convertView.findViewById(R.id.numberofimg);
			holder.title =  (TextView)convertView.findViewById(R.id.title);
			
			holder.newsImage = (ImageView)convertView.findViewById(R.id.news_img);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		News vo = getItem(position);
		if(vo != null){
			// The numbers are turned into strings with +"" so that setText takes them as text and
			// not as a resource id.
			holder.collectCount.setText(vo.getFavorite()+"");
			holder.commentCount.setText(vo.getCommentTotal()+"");
			holder.imageCount.setText(vo.getPictureurls()+"");
			holder.title.setText(vo.getTitle());
			
			// The thumbnail service is only used for thumb strings longer than 10 characters. A
			// null, empty or shorter value shows the no-thumbnail image from the assets path
			// instead.
			if(vo.getThumb() != null && vo.getThumb().length() > 10){
				bitmapUtils.display(holder.newsImage, getThumbUrl(vo.getThumb()));
			} else {
				bitmapUtils.display(holder.newsImage, "assets/grid_no_thum.png");
			}
		}
		return convertView;
	}
	
	
	/**
	 * Builds a thumbnail request for a square 150dp image, given in pixels for this device. For
	 * example, at density 2.0 both w and h become about 300. The source URL is appended as the src
	 * parameter as it is.
	 */
	public String getThumbUrl(String str){
		StringBuilder sb = new StringBuilder();
		sb.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(AppUtils.dip2px(act, 150.0F)).append("&h=").
		append(AppUtils.dip2px(act, 150.0F)).append("&src=").append(str);
		return sb.toString();
	}
	
	private static class Holder{
		TextView title;
		TextView collectCount;
		TextView commentCount;
		TextView imageCount;
		ImageView newsImage;
	}
}
