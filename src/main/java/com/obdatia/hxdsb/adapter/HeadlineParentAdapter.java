/*
 * Shows one row per date group, with a date title above a nested ListView of that group's headline
 * children. On each bind, a new HeadlineChildAdapter is built for the group's list using the child
 * row layout, and the nested list is then resized through ListViewUtils. The child views of each
 * row are cached in a Holder kept as the row's tag.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.ListViewUtils;
import com.obdatia.hxdsb.vo.HeadlineChildVo;
import com.obdatia.hxdsb.vo.HeadlineParentVo;

import java.util.List;

public class HeadlineParentAdapter extends SimpleAdapter<HeadlineParentVo>{

	public HeadlineParentAdapter(List<HeadlineParentVo> datas, Activity activity, int resId) {
		super(datas, activity, resId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = makeView();
			holder.title = (TextView)convertView.findViewById(R.id.item_headline_parent_date);
			holder.parent = (ListView)convertView.findViewById(R.id.item_headline_parent_list);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		HeadlineParentVo vo = getItem(position);
		if(vo != null){
			holder.title.setText(vo.getDate());
			// A fresh child adapter is made on every bind, so a recycled row never shows the
			// previous group's children. The inherited activity field is passed as its context.
			holder.parent.setAdapter(new HeadlineChildAdapter(vo.getDatas(), activity, R.layout.item_headline_child));
			// This runs after setAdapter so the height helper works on the new adapter's rows.
			ListViewUtils.setListViewHeightBasedOnChildren(holder.parent);
		}
		holder.parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				HeadlineChildAdapter hca = (HeadlineChildAdapter)parent.getAdapter();
				HeadlineChildVo vos = hca.getItem(pos);
			}
		});
		
		return convertView;
	}

	private static class Holder{
		private TextView title;
		private ListView parent;
	}
}
