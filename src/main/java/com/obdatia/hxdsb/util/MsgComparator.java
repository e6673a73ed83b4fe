/*
 * Orders News by addDate string in reverse, so larger strings come first, and a null addDate
 * throws.
 */
package com.obdatia.hxdsb.util;

import com.obdatia.hxdsb.vo.News;

import java.util.Comparator;

// 消息时间比较器（按添加时间倒序）
public class MsgComparator implements Comparator<News> {

	@Override
	public int compare(News o1, News o2) {
		String addDate1 = o1.getAddDate();
		String addDate2 = o2.getAddDate();
		return addDate2.compareTo(addDate1);
	}
}
