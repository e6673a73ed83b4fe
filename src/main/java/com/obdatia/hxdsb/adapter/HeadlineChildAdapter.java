/*
 * Binds headline child items into rows with an image, a title, a snapshot text and a type tag.
 * Child views are cached in a Holder kept as the row's tag, so recycled rows skip the findViewById
 * lookups. The tag's look is chosen from the item's integer type.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.vo.HeadlineChildVo;

import java.util.List;

public class HeadlineChildAdapter extends SimpleAdapter<HeadlineChildVo>{

	public HeadlineChildAdapter(List<HeadlineChildVo> datas, Activity activity, int resId) {
		super(datas, activity, resId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = makeView();
			holder.image = (ImageView)convertView.findViewById(R.id.item_headline_child_image);
			holder.title =  (TextView)convertView.findViewById(R.id.item_headline_child_title);
			holder.snapshot = (TextView)convertView.findViewById(R.id.item_headline_child_snapshoot);
			holder.type = (TextView)convertView.findViewById(R.id.item_headline_child_type);
			// The Holder is stored on the new row so that later binds of this view go through the
			// else branch.
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		HeadlineChildVo vo = getItem(position);
		if(vo != null){
			holder.title.setText(vo.getTitle());
			holder.snapshot.setText(vo.getSnapshot());
			// Every row gets the same fixed drawable, whatever the item holds.
			holder.image.setImageResource(R.drawable.ic_home);
			// Type 0 hides the tag with INVISIBLE, which keeps its space in the layout. Type 1
			// shows a blue label. Any other value, including negatives, shows a red label.
			if(vo.getType() == 0){
				holder.type.setVisibility(View.INVISIBLE);
			}else if(vo.getType() == 1){
				// Visibility is set again in each branch because a recycled row may still hold the
				// hidden state from its last item.
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText("独家");
				holder.type.setTextColor(Color.BLUE);
			}else{
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText("专题");
				holder.type.setTextColor(Color.RED);
			}
		}
		
		
		return convertView;
	}

	private static class Holder{
		private TextView title;
		private TextView snapshot;
		private TextView type;
		private ImageView image;
	}
}
