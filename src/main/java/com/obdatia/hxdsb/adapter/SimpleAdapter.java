/*
 * Keeps a private copy of the items, so list changes go through its methods. Each method that
 * changes the list notifies the view.
 */
package com.obdatia.hxdsb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds a copy of the items and the row layout; every change
 * notifies the list.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
	protected Activity activity;
	private List<T> datas;
	private int layoutId;

	public SimpleAdapter(List<T> datas, Activity activity, int layoutId) {
		// Copying means later changes to the caller's list do not reach the adapter; null starts
		// it empty.
		this.datas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
		this.activity = activity;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items are inserted before it.
		return position;
	}

	public View makeView() {
		return makeView(layoutId);
	}

	public View makeView(int layoutId) {
		return LayoutInflater.from(activity).inflate(layoutId, null);
	}

	public void addItems(List<T> items) {
		addItems(items, datas.size());
	}

	/**
	 * Inserts at index, so index 0 puts items at the top and datas.size() appends. A null list
	 * changes nothing and sends no notify. An index beyond the size throws.
	 */
	public void addItems(List<T> items, int index) {
		if (items != null) {
			datas.addAll(index, items);
			notifyDataSetChanged();
		}
	}

	public void removeAll() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void removeByPos(int position) {
		datas.remove(position);
		notifyDataSetChanged();
	}

	public void reload(List<T> items) {
		datas.clear();
		addItems(items);
	}

	/**
	 * The internal list itself; changes made through it bypass notifyDataSetChanged.
	 */
	public List<T> getDataSource() {
		return datas;
	}
}
