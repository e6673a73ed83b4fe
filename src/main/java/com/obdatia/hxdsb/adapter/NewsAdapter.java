/*
 * Binds news items into a list that uses two row layouts. One is a picture-group row with up to
 * three images. The other is a normal row with a thumbnail, a description and a colored type tag.
 * getItemViewType and getView use the same test, so a recycled view always comes back with the
 * Holder class its layout was built with. Titles of items that SpUtil marks as read, keyed by the
 * item id, are dimmed to grey. Images go through one disk-cached BitmapUtils instance set up in
 * the constructor.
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

public class NewsAdapter extends SimpleAdapter<News> {

	private BitmapUtils bitmapUtils = null;
	private BitmapDisplayConfig config;
	private Activity act;
	private SpUtil sp;
	
	/**
	 * These two values are the view-type ids returned by getItemViewType. They must stay between 0
	 * and getViewTypeCount()-1.
	 */
	private int NORMAL = 0,PICTAB = 1;

	
	public NewsAdapter(List<News> datas, Activity activity, int resId) {
		super(datas, activity, resId);
		act = activity;
		config = new BitmapDisplayConfig();
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);
		
		bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_default_bg);
		bitmapUtils.configDiskCacheEnabled(true);
		// SpUtil is used here only to read a per-item "read" flag, keyed by the news id as a
		// string.
		sp = new SpUtil(activity);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		Holder2 holder2 = null;

		News vo = getItem(position);
		// This test must match the one in getItemViewType exactly. Otherwise a recycled view of
		// the other type reaches the cast to Holder2 or Holder and throws a ClassCastException.
		if("组图".equals(vo.getAtype()) && !Utils.isEmpty(vo.getPicurls())){
			if (convertView == null) {
				holder2 = new Holder2();
				convertView = makeView(R.layout.item_tab_news);
				holder2.iv1 = (ImageView)convertView.findViewById(R.id.iv1);
				holder2.iv2 = (ImageView)convertView.findViewById(R.id.iv2);
				holder2.iv3 = (ImageView)convertView.findViewById(R.id.iv3);
				holder2.news_title =  (TextView)convertView.findViewById(R.id.news_title);
				holder2.news_type = (TextView)convertView.findViewById(R.id.news_type);
				convertView.setTag(holder2);
			} else {
				holder2 = (Holder2) convertView.getTag();
			}
			// Read items get a light grey title and unread items a dark one. Both branches set the
			// color so that a recycled row does not keep the previous item's color.
			boolean hasReaded = sp.getBoolValue(vo.getId()+"");
			if(hasReaded){
				holder2.news_title.setTextColor(Color.parseColor("#999999"));
			}else{
				holder2.news_title.setTextColor(Color.parseColor("#333333"));
			}
			holder2.news_title.setText(Html.fromHtml(vo.getTitle()), TextView.BufferType.SPANNABLE);
			
			// The first three picture entries are read. An empty second or third entry marks a
			// missing picture.
			String url1 = vo.getPicurls().get(0);
			String url2 = vo.getPicurls().get(1);
			String url3 = vo.getPicurls().get(2);
			
			// count is the number of pictures shown. An empty url2 gives 1 whatever url3 holds. A
			// present url2 with an empty url3 gives 2. Otherwise it is 3.
			int count = 3;
			if(Utils.isEmpty(url2)){
				count = 1;
			}else if(Utils.isEmpty(url3)){
				count = 2;
			}
			
			bitmapUtils.display(holder2.iv1, getUrl(url1,count));
			
			// The second and third images are hidden with GONE when their URL is empty, and shown
			// again otherwise, because recycled rows may carry either state.
			if(Utils.isEmpty(url2)){
				holder2.iv2.setVisibility(View.GONE);
			}else{
				holder2.iv2.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder2.iv2, getUrl(url2,count));
			}
			if(Utils.isEmpty(url3)){
				holder2.iv3.setVisibility(View.GONE);
			}else{
				holder2.iv3.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder2.iv3, getUrl(url3,count));
			}
		} else {
			if (convertView == null) {
				holder = new Holder();
				convertView = makeView();

				holder.news_img = (ImageView) convertView.findViewById(R.id.news_img);
				holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
				holder.news_desc = (TextView) convertView.findViewById(R.id.news_desc);
				holder.news_type = (TextView) convertView.findViewById(R.id.news_type);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			boolean hasReaded = sp.getBoolValue(vo.getId()+"");
			if(hasReaded){
				holder.news_title.setTextColor(Color.parseColor("#999999"));
			}else{
				holder.news_title.setTextColor(Color.parseColor("#333333"));
			}
			holder.news_title.setText(Html.fromHtml(vo.getTitle()), TextView.BufferType.SPANNABLE);
			holder.news_desc.setText(Html.fromHtml(vo.getDescription()), TextView.BufferType.SPANNABLE);
			// The thumbnail is hidden for an empty thumb and for the literal text "null" in any
			// letter case. The isEmpty check comes first, so toLowerCase is never called on null.
			if (TextUtils.isEmpty(vo.getThumb()) || (TextUtils.equals("null", vo.getThumb().toLowerCase()))) {
				holder.news_img.setVisibility(View.GONE);
			} else {
				holder.news_img.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.news_img, getThumbUrl(vo.getThumb()));
			}

			String label = vo.getAtype();
			// An empty atype, or the plain-article literal, shows a tag only when the item has a
			// non-empty label and atype is that plain-article literal. Every other case hides the
			// tag.
			if (Utils.isEmpty(label) || "普通文章".equals(label)) {
				if ("普通文章".equals(label) && (!Utils.isEmpty(vo.getLabel()))) {
					holder.news_type.setVisibility(View.VISIBLE);
					String tabstr = vo.getLabel();
					// The photo-set label gets an orange background and white text. It returns
					// early, which is safe because nothing follows this branch for the row.
					if("图集".equals(tabstr)){
						holder.news_type.setText("图集");
						holder.news_type.setBackgroundColor(Color.parseColor("#ff8040"));
						holder.news_type.setTextColor(Color.parseColor("#ffffff"));
						return convertView;
					} 
					// Any other label is shown in red text on the original-label drawable
					// background.
					holder.news_type.setText(vo.getLabel());
					holder.news_type.setBackgroundResource(R.drawable.label_original_bg);
					holder.news_type.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.news_type.setVisibility(View.GONE);
				}
			} else {
				// Each known atype literal gets its own background color with white text. An
				// unknown atype is shown as it is, in red on the original-label drawable.
				holder.news_type.setVisibility(View.VISIBLE);
				if ("专题".equals(label)) {
					holder.news_type.setText("专题");
					holder.news_type.setBackgroundColor(Color.parseColor("#ff0000"));
					holder.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if ("视频".equals(label)) {
					holder.news_type.setText("视频");
					holder.news_type.setBackgroundColor(Color.parseColor("#0000ff"));
					holder.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if ("音频".equals(label)) {
					holder.news_type.setText("音频");
					holder.news_type.setBackgroundColor(Color.parseColor("#0000ff"));
					holder.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if ("组图".equals(label)) {
					holder.news_type.setText("组图");
					holder.news_type.setBackgroundColor(Color.parseColor("#ff8040"));
					holder.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if ("原创".equals(label)) {
					holder.news_type.setText("原创");
					holder.news_type.setBackgroundColor(Color.parseColor("#008000"));
					holder.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else {
					holder.news_type.setText(label);
					holder.news_type.setBackgroundResource(R.drawable.label_original_bg);
					holder.news_type.setTextColor(Color.parseColor("#ff0000"));
				}
			}
		}
		return convertView;
	}
	
	
	// the thumbnail service URL is built, but the original image URL is returned
	private String getThumbUrl(String str){
		StringBuilder sb = new StringBuilder();
		sb.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(AppUtils.dip2px(act, 80.0F)).append("&h=").
		append(AppUtils.dip2px(act, 60.0F)).append("&src=").append(str);
		return str;
	}
	
	// the thumbnail service URL is built, but the original image URL is returned
	private String getUrl(String str,int count){
		StringBuilder sb = new StringBuilder();
		int w = 0,h = 0;
		// For example, with a 1080px screen and count 3, w is 1080/3-10 = 350.
		w = (AppUtils.getWidth(act)/count)-10;
		h = AppUtils.dip2px(act, 100.0F);
		sb.append("http://news.example/thumb/thumb.php?q=100&zc=1").append("&w=").append(w).append("&h=").append(h).append("&src=").append(str);
		return str;
	}

	@Override
	public int getItemViewType(int position) {
		// This applies the same picture-group test as getView: the picture-group atype together
		// with a non-empty picture list.
		News vo = getItem(position);
		if("组图".equals(vo.getAtype()) && !Utils.isEmpty(vo.getPicurls())){
			return PICTAB;
		}
		return NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// There are two layouts, matching NORMAL and PICTAB.
		return 2;
	}
	
	class Holder {
		TextView news_title;
		ImageView news_img;
		TextView news_desc;
		TextView news_type;
	}
	
	class Holder2{
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		TextView news_title;
		TextView news_type;
	}
}
