/*
 * Serves one pager page per FragmentVo. The page count and titles are read from the live list on
 * every call.
 */
package com.obdatia.hxdsb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdatia.hxdsb.vo.FragmentVo;

import java.util.List;

/**
 * One pager page per FragmentVo, titled with its title.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's list itself, not a copy; addFragments changes it.
	 */
	private List<FragmentVo> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, List<FragmentVo> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void addFragments(List<FragmentVo> list) {
		fragments.addAll(list);
		// Without this notify, getCount would change while the pager still held the old count.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position).getFrag();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
