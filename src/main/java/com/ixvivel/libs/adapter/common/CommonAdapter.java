/*
 * Base list adapter that binds one layout to a list of items. getView fetches a recycled or new
 * ViewHolder and passes it, with the item at that position, to the subclass's convert. It then
 * returns the holder's root view. The list is kept by reference, so the rows reflect whatever the
 * caller's list holds.
 */
package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：一个布局，一个数据列表，子类只需在convert中把数据填到ViewHolder上
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		// Positions come from the list view and stay below getCount, so with a null list getCount
		// is 0 and no position reaches here.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 把一条数据填到复用的条目上
	 */
	public abstract void convert(ViewHolder holder, T t, int position);
}
