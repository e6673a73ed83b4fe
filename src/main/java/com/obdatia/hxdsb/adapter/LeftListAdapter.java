/*
 * Binds side-menu entries, each a title plus an icon taken from the item's drawable resource id,
 * into reused rows. Child views are cached in a Holder kept on the row's tag.
 */
package com.obdatia.hxdsb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.vo.LeftListVo;

import java.util.List;

public class LeftListAdapter extends SimpleAdapter<LeftListVo>{

	/**
	 * Takes the main activity type, not a plain Activity, so only that screen can build this
	 * adapter.
	 */
	public LeftListAdapter(List<LeftListVo> datas, MainActivity activity, int resId) {
		super(datas, activity, resId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = makeView();
			holder.title = (TextView)convertView.findViewById(R.id.item_left_menu_title);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_left_menu_icon);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		LeftListVo vo = getItem(position);
		if(vo != null){
			holder.title.setText(vo.getTitle());
			// getResId() must be a valid drawable resource id, because it goes straight to
			// setImageResource.
			holder.icon.setImageResource(vo.getResId());
		}
		
		return convertView;
	}

	private static class Holder{
		private TextView title;
		private ImageView icon;
	}
}
