/*
 * Holds one inflated row and caches its child views. The first get for a row inflates layoutId and
 * tags the root with the holder, and later gets with that root read the tag back. getView looks up
 * each id once with findViewById and then serves it from the SparseArray.
 */
package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter的条目：布局只加载一次，控件按id缓存
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list passes the row back as
		// convertView.
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时新建，否则取出它上面的ViewHolder复用
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Expects convertView to have been made by this class for the same layout, because
		// layoutId is not compared here.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过id取控件，取过的从缓存中拿
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is stored as null, so findViewById runs again on the next call for that
			// id.
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setText(int viewId, String text) {
		// Throws ClassCastException if the id is not a TextView. It returns this so that calls can
		// be chained.
		TextView tv = (TextView) getView(viewId);
		tv.setText(text);
		return this;
	}
}
