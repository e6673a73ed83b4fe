/*
 * Binds LeftListVo items to popup list rows, showing the title and colouring the row background. A
 * resId of 0 gets the unselected colour and any other value gets the selected one. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.vo.LeftListVo;

import java.util.List;

public class AroundPopupAdapter extends SimpleAdapter<LeftListVo> {

	public AroundPopupAdapter(List<LeftListVo> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = makeView();
			holder.background = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.text = (TextView) convertView.findViewById(R.id.item_around_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LeftListVo vo = getItem(position);
		// A null item leaves a recycled row showing the previous item's title and colour.
		if (vo != null) {
			holder.text.setText(vo.getTitle());
			// Both branches set a colour, so a recycled row never keeps the previous item's
			// selection state.
			if (vo.getResId() == 0) {
			    holder.background.setBackgroundColor(activity.getResources().getColor(R.color.around_unselect_bg));
            } else {
                holder.background.setBackgroundColor(activity.getResources().getColor(R.color.around_select_bg));
            }
		}
		return convertView;
	}

	private static class Holder {
		private RelativeLayout background;
		private TextView text;
	}
}
