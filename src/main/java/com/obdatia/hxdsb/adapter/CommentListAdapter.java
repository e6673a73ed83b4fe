/*
 * Binds Comment items to rows showing user name, add time and comment text, reusing the child view
 * lookups through a holder kept in each row's tag.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.vo.Comment;

import java.util.List;

/**
 * Comment评论列表的适配器
 */
public class CommentListAdapter extends SimpleAdapter<Comment> {


	/**
	 * Shared across calls; it points at the holder of the row being bound.
	 */
	Holder holder = null;

    public CommentListAdapter(List<Comment> data, Activity activity,
			int layoutId) {
        super(data, activity, layoutId);
        
    }


    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = makeView();

			holder.userName = (TextView) convertView
					.findViewById(R.id.item_comment_username);
			holder.addTime = (TextView) convertView
					.findViewById(R.id.item_comment_addtime);
			holder.comment = (TextView) convertView
					.findViewById(R.id.item_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Comment vo = getItem(position);

		// A null item leaves a recycled row showing the previous comment's text.
		if (vo != null) {
			holder.userName.setText(vo.getUsername());
			holder.addTime.setText(vo.getAddtime());
			holder.comment.setText(vo.getComment());
		}

		return convertView;
	}

	class Holder {
		private TextView userName;
		private TextView addTime;
		private TextView comment;
	}
}
