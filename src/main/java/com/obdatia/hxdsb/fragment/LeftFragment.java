/*
 * Side menu that builds a fixed four-entry list, shows it in a ListView and forwards each click to
 * the hosting activity. The host must implement LeftMenuListItemClickListener, which onAttach
 * enforces by throwing a ClassCastException that names the host class. The adapter is created in
 * setListener, so onItemClick depends on that having run first.
 */
package com.obdatia.hxdsb.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.LeftListAdapter;
import com.obdatia.hxdsb.vo.LeftListVo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单，点击事件交给宿主Activity处理
 */
public class LeftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.left_menu_list)
    ListView listView;

    private LeftMenuListItemClickListener callback;

    private LeftListAdapter adapter;

    public interface LeftMenuListItemClickListener {
        void selectItem(int position, String text);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // Failing at attach time surfaces a host that lacks the interface immediately rather
            // than on the first click.
            callback = (LeftMenuListItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.getClass().getSimpleName()
                            + " 需要实现 LeftMenuListItemClickListener 接口");
        }
        super.onAttach(activity);
    }

    /**
     * Entry order fixes the positions passed to selectItem: 0 is 新闻, 1 资讯, 2 视觉 and 3 身旁.
     */
    private List<LeftListVo> getMenuItems() {
        List<LeftListVo> datas = new ArrayList<>();
        LeftListVo news = new LeftListVo();
        news.setTitle("新闻");
        news.setResId(R.drawable.icon_news);
        datas.add(news);

        LeftListVo newsIn = new LeftListVo();
        newsIn.setTitle("资讯");
        newsIn.setResId(R.drawable.icon_info);
        datas.add(newsIn);

        LeftListVo seen = new LeftListVo();
        seen.setTitle("视觉");
        seen.setResId(R.drawable.icon_view);
        datas.add(seen);

        LeftListVo near = new LeftListVo();
        near.setTitle("身旁");
        near.setResId(R.drawable.icon_around);
        datas.add(near);
        return datas;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The title comes from the adapter item at the clicked position, so position and text
        // always describe the same entry.
        LeftListVo listVo = adapter.getItem(position);
        if (callback != null) {
            callback.selectItem(position, listVo.getTitle());
        }
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.left_menu_container;
    }

    @Override
    protected void setListener() {
        adapter = new LeftListAdapter(getMenuItems(), activity, R.layout.item_left_menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
}
